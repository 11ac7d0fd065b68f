package ch.milavo.hashi;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Writes support text into the 'supportdiv' element of the page shown in the web view.
 */
class JSInterface {

	private WebView mAppView;
	private static String free="Consider buying the <a href=\"market://...\"></a>Donation Version on the Android Market and/or send me a Postcard from your town or region to the following address:<br><br><quote>Alex Sample<br>Examplestr. 1<br>1000 Sampletown<br><b>CH-Switzerland</b></quote><br><br>Note that the donation version is practically identical to the free version.";
	private static String donation="<p>Thank you very much for buying the donation version. I very much appreciate that.</p><p>Do not hesitate to leave comments and/or requests for improvements in the Android Market.</p><p>If you would like you can still send me a Postcard from your town or region to the following address:<br><br><quote>Alex Sample<br>Examplestr. 1<br>1000 Sampletown<br><b>CH-Switzerland</b></quote></p>";

	/** Instantiate the interface and keep the web view */
	public JSInterface(WebView appView) {
		mAppView = appView;
	}
	
	@JavascriptInterface
	public void setSupportText() {
		Log.v("hashi","javascript callback");
		// The page calls this on its own thread; the web view takes calls on the UI thread only.
		mAppView.post(new Runnable() {
			public void run() {
      // The text goes inside a single-quoted JavaScript string, so it must not contain single
      // quotes or line breaks. void() keeps the assigned string from replacing the page.
      mAppView.loadUrl("javascript:void(document.getElementById('supportdiv').innerHTML='"+free+"')");
			}
		});
	}

}
