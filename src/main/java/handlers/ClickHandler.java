package handlers;

import android.view.View;

import art.lumoai.app.MainActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ClickHandler(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    // Case 4: the offline panel's retry hides the panel and reloads the page.
    @Override
    public void onClick(View view) {
        activity.panelLayout.setVisibility(View.GONE);
        activity.webView.reload();
    }
}
