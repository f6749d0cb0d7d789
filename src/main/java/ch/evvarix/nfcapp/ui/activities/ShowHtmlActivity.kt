/*
 * Shows HTML in a full-screen zoomable WebView, taken from either a URL extra or a raw resource,
 * and finishes if neither is given or the resource cannot be read.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import ch.ergon.android.util.LogManager
import com.google.common.base.Charsets
import com.google.common.io.CharStreams
import java.io.IOException
import java.io.InputStreamReader

class ShowHtmlActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val webView = WebView(this)
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        setContentView(webView)

        val htmlFileUrl = intent.getStringExtra("htmlFileUrl")
        val rawHtmlResourceId = intent.getIntExtra("rawHtmlResourceId", 0)
        val baseUrl = intent.getStringExtra("baseUrl")

        // htmlFileUrl takes priority. The id defaults to 0, so a missing extra fails the > 0 test
        // and, with no URL, ends the activity.
        when {
            htmlFileUrl != null -> webView.loadUrl(htmlFileUrl)
            rawHtmlResourceId > 0 -> try {
                // use closes the reader even if reading throws; baseUrl resolves relative links in
                // the page.
                InputStreamReader(resources.openRawResource(rawHtmlResourceId), Charsets.UTF_8).use { reader ->
                    webView.loadDataWithBaseURL(baseUrl, CharStreams.toString(reader), null, null, null)
                }
            } catch (e: IOException) {
                LOG.exception(e, "Failed to read raw resource %s", rawHtmlResourceId)
                finish()
            }
            else -> finish()
        }
    }

    companion object {

        private val LOG = LogManager.TagLogger(ShowHtmlActivity::class.java)
    }

}
