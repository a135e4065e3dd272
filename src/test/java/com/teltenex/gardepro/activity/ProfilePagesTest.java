/*
 * Opens each profile row's page screen from the intent that FeedbackTest.profileRow builds, and
 * checks what the screen shows. For the help and privacy pages, loadsThenFallsBack first confirms
 * the URL the WebView loaded. It then feeds the screen's WebViewClient a host-lookup error for
 * that same URL and returns the URL loaded afterwards, which each test expects to be a copy
 * bundled in the app's assets. The about and messages screens are checked only for their visible
 * content.
 */
package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.FeedbackTest.profileRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltenex.gardepro.BuildConfig;
import com.teltenex.gardepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Collections;

/** The rows of the profile screen that open a page: help and FAQ, privacy policy, about, messages. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest {

    private static String loadsThenFallsBack(int row, Class<? extends Activity> screen, int webViewId,
                                             String pageUrl) {
        // setup runs create, start and resume, so the WebView has made its first load by the next
        // line.
        Activity page = Robolectric.buildActivity(screen, profileRow(row)).setup().get();
        WebView web = page.findViewById(webViewId);
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
        // the page host does not answer: the WebView reports the error to the screen's client
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> {
                    // A dynamic proxy implements the WebResourceRequest interface. It names the
                    // failing page and marks it as the main frame, so the error concerns the whole
                    // page and not a sub-resource. Any other method it answers with false.
                    switch (method.getName()) {
                        case "getUrl": return Uri.parse(pageUrl);
                        case "isForMainFrame": return true;
                        case "getMethod": return "GET";
                        case "getRequestHeaders": return Collections.emptyMap();
                        default: return false;
                    }
                });
        // WebResourceError is abstract, so an anonymous subclass supplies the host-lookup code and
        // its description.
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // The client the screen registered is called directly, as the WebView would call it on a
        // failed load; whatever the client loads in response becomes the last loaded URL returned.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void helpAndFaqShowsTheFaqPageOrItsLocalCopy() {
        assertEquals("file:///android_asset/www/faq_app_and_dev_gardepro.html",
                loadsThenFallsBack(R.id.ll_helpandfaq, HelpAndFaqActivity.class, R.id.wv_help_faq,
                        "http://res.vendor.example/faq/faq_app_and_dev_gardepro.html"));
    }

    @Test
    public void privacyPolicyShowsThePolicyOrItsLocalCopy() {
        assertEquals("file:///android_asset/www/privacy_policy_gardepro.html",
                loadsThenFallsBack(R.id.ll_privacy_policy, PrivacyPolicyActivity.class, R.id.wv_privacy_policy,
                        "http://res.vendor.example/privacy/Privacy_Policy_GardePro.html"));
    }

    @Test
    public void aboutShowsTheContact() {
        Activity about = Robolectric.buildActivity(AboutActivity.class, profileRow(R.id.ll_about)).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_contact_us).getVisibility());
        // Both texts must match the build's configured contact values exactly.
        assertEquals(BuildConfig.CONTACT_EMAIL, ((TextView) about.findViewById(R.id.tv_contact_email)).getText().toString());
        assertEquals(BuildConfig.CONTACT_WEBSITE, ((TextView) about.findViewById(R.id.tv_contact_website)).getText().toString());
    }

    @Test
    public void messagesOpens() {
        Activity messages = Robolectric.buildActivity(MessagesActivity.class, profileRow(R.id.ll_messages)).setup().get();
        // The title is compared with a literal English string, so the test relies on the default
        // locale.
        assertEquals("Messages", ((TextView) messages.findViewById(R.id.tvBaseTitle)).getText().toString());
        assertFalse(messages.isFinishing());
    }
}
