/*
 * Routes WebView navigation through the holder's client: each URL load request is offered to
 * owner.client first, and the URL is loaded into the stored webView only when that client declines
 * it.
 */
package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ClientAdapter extends WebViewClient {
    public final WebViewHolder owner;
    public final WebView webView;

    public ClientAdapter(WebViewHolder webViewHolder, WebView webView) {
        this.owner = webViewHolder;
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true in every case tells WebView this adapter handled the request, so a
        // declined load must be started explicitly here, and it goes to the stored webView rather
        // than the view passed in.
        if (!owner.client.shouldOverrideUrlLoading(this.webView, request)) {
            this.webView.loadUrl(request.getUrl().toString());
        }
        return true;
    }
}
