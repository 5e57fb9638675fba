/*
 * Lays out its four children in init(), which must run before bind() or setMuteUi(), since both
 * use the fields it sets. bind() then shows the ad's title and sends each button's click to one
 * VideoActionListener method.
 */
package app.video.endcard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.component.listener.VideoActionListener;

import sdk.ads.core.model.AdData;

/**
 * The end card's overlay: the ad's title, and close, mute and info buttons.
 */
public class EndCardLayer extends RelativeLayout {

    private TextView titleView;
    private Button closeButton;
    private Button muteButton;
    private Button infoButton;

    public EndCardLayer(Context context) {
        super(context);
    }

    /**
     * Each call adds four more children and points the fields at the newest ones.
     */
    public void init() {
        titleView = add(new TextView(getContext()), ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT);
        titleView.setTextColor(Color.WHITE);
        // White text on a translucent black background.
        titleView.setBackgroundColor(Color.parseColor("#99000000"));
        closeButton = add(new Button(getContext()), ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT);
        closeButton.setText("关闭");
        muteButton = add(new Button(getContext()), ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT);
        infoButton = add(new Button(getContext()), ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL);
        infoButton.setText("详情");
        // Gives the mute button its first label and unselected state, which nothing else in init()
        // sets.
        setMuteUi(false);
    }

    /**
     * Each rule is added with its default anchor, so ALIGN_PARENT_BOTTOM together with
     * CENTER_HORIZONTAL places the info button bottom centre; the view comes back with its own
     * type.
     */
    private <T extends View> T add(T view, int... rules) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        for (int rule : rules) {
            params.addRule(rule);
        }
        addView(view, params);
        return view;
    }

    public void bind(AdData adData, VideoActionListener listener) {
        titleView.setText(adData.getTitle());
        // Each lambda keeps the listener passed here; a later bind() replaces all three.
        closeButton.setOnClickListener(v -> listener.onClose());
        muteButton.setOnClickListener(v -> listener.onMuteToggle());
        infoButton.setOnClickListener(v -> listener.onShowDialog());
    }

    /**
     * Shows on the mute button whether the end card's video is muted.
     */
    public void setMuteUi(boolean muted) {
        muteButton.setText(muted ? "取消静音" : "静音");
        muteButton.setSelected(muted);
    }
}
