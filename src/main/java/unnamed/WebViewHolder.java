package unnamed;

import android.webkit.WebViewClient;

/** Owns a web view and the client that may take its URLs first. */
public final class WebViewHolder {
    public final WebViewClient client;

    public WebViewHolder(WebViewClient client) {
        this.client = client;
    }
}
