/*
 * Follows the menu's help item to the help page. The activity starts HashiHelpActivity, which
 * loads the bundled help.html in a WebView with JavaScript on and gives the page a JSInterface
 * object. The test makes that callback itself and expects it to answer by loading a javascript:
 * URL that writes into the page's supportdiv element.
 */
package ch.milavo.hashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class HelpTest extends GameTestBase {

	@Test
	public void menuHelpShowsHelpPageWhoseScriptFillsSupportDiv() throws Exception {
		HashiActivity activity = start();
		// Unless that intent is taken off the queue first, the next check would see it instead of
		// the menu's.
		shadowOf(activity).getNextStartedActivity(); // the first start's help
		shadowOf(activity).clickMenuItem(R.id.help);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HashiHelpActivity.class.getName(), intent.getComponent().getClassName());

		HashiHelpActivity help = Robolectric.buildActivity(HashiHelpActivity.class, intent).setup().get();
		ViewGroup content = help.findViewById(android.R.id.content);
		// The WebView is expected to be the first child of the content view.
		WebView webView = (WebView) content.getChildAt(0);
		ShadowWebView shadow = shadowOf(webView);
		assertEquals("file:///android_asset/help.html", shadow.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		String page;
		try (InputStream in = help.getAssets().open("help.html")) {
			// With the \A delimiter the whole stream is one token, so next returns the full page.
			page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(page.contains("id=\"supportdiv\""));
		assertTrue(page.contains("JSInterface.setSupportText()"));

		JSInterface bridge = (JSInterface) shadow.getJavascriptInterface("JSInterface");
		// Without this annotation the page's script could not call the method on current Android
		// versions.
		assertNotNull(JSInterface.class.getMethod("setSupportText").getAnnotation(JavascriptInterface.class));
		bridge.setSupportText();
		// Runs whatever the callback posted to the main thread before the last loaded URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadow.getLastLoadedUrl();
		assertTrue(url.startsWith("javascript:void(document.getElementById('supportdiv').innerHTML='"));
		assertTrue(url.endsWith("')"));
	}
}
