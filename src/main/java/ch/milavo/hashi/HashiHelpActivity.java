/*
 * Shows the bundled help.html page in a full-screen WebView with JavaScript enabled. A JSInterface
 * object is exposed to the page's scripts under the name "JSInterface", and each setup step writes
 * a verbose log line.
 */
package ch.milavo.hashi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class HashiHelpActivity extends Activity {
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        JSInterface myJSInterface = new JSInterface(webView);
        // The interface must be added before the page loads so that its scripts can call it.
        webView.addJavascriptInterface(myJSInterface, "JSInterface");
        
        Log.v("hashi", "all ok");
        
		webView.loadUrl("file:///android_asset/help.html");
		
		Log.v("hashi", "file loaded?");

		setContentView(webView);

		Log.v("hashi", "setContentView done");

	}	
}
