/*
 * Central message switch for StartPopupAd. Message 1 shows the ad. Message 10 shows it when an
 * adapter exists; otherwise it either requests fresh lists from the server or falls back to cached
 * ads on a worker thread. Message 20 always requests both lists. Any other value, such as -1 from
 * showError, clears the showing flag and toasts msg.obj.
 */
package com.renbezo;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.insertad.net.HttpAdRequester;

import java.util.HashMap;
import java.util.Map;

class MainHandler extends Handler {
    final StartPopupAd owner;
    MainHandler(StartPopupAd owner) {
        this.owner = owner;
    }
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Although it is listed first, the default case still catches only unmatched values;
            // msg.obj must be a CharSequence for the toast.
            default:
                owner.showing = false;
                Toast.makeText(owner.context, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                owner.showAd();
                break;
            case 10:
                if (owner.adapter != null) {
                    owner.showAd();
                }else {
                    long now = System.currentTimeMillis();
                    long lastAdTime = owner.prefs.getLong("getadtime", 0);
                    boolean timedOut;
                    // A gap of zero or one over 5000 ms counts as timed out. For example, a fetch
                    // 3000 ms ago is not timed out, so cached ads are used. With no stored time
                    // the default 0 makes the gap the full clock value.
                    if (now - lastAdTime == 0 || now - lastAdTime > 5000){
                        timedOut = true;
                    }else {
                        timedOut = false;
                    }
                    // Both the time gap and isUpdateDue must pass before the network is used;
                    // otherwise CheckAdsThread tries the local cache.
                    if ((timedOut) && (owner.isUpdateDue())) {
                        Map<String, String> params0 = new HashMap<String, String>();
                        params0.put("page", String.valueOf(owner.page));
                        params0.put("type", "start");
                        // The two requests are independent; their replies reach AdListCallback and
                        // BindCallback with no fixed order between them.
                        HttpAdRequester.request(owner.context, "https://service.adhost.example:8808/getAds.php", params0, owner.adCallback);
                        Map<String, String> params = new HashMap<String, String>();
                        HttpAdRequester.request(owner.context, "https://service.adhost.example:8808/bindads.php", params, owner.bindCallback);
                    } else {
                        new CheckAdsThread(this).start();
                    }
                }
                break;

            // Sent by resetAds, this case skips the time and update checks entirely.
            case 20:
                Map<String, String> params0 = new HashMap<String, String>();
                params0.put("page", String.valueOf(owner.page));
                params0.put("type", "start");
                HttpAdRequester.request(owner.context, "https://service.adhost.example:8808/getAds.php", params0, owner.adCallback);
                Map<String, String> params = new HashMap<String, String>();
                HttpAdRequester.request(owner.context, "https://service.adhost.example:8808/bindads.php", params, owner.bindCallback);
                break;
        }

    }
}
