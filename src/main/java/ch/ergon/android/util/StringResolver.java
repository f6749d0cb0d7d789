/*
 * Maps a token to display text. A TranslatedString translates itself against the application's
 * resources; any other token is looked up in the resourceIds map and resolved through the
 * application context, giving null when the map has no entry. Keeping the application context
 * avoids holding an activity.
 */
package ch.ergon.android.util;

import android.content.Context;

import ch.evvarix.nfcapp.model.ui.TranslatedString;

import java.util.HashMap;
import java.util.Map;

public class StringResolver {

    private final Context appContext;
    private final Map<Object, Integer> resourceIds;

    public StringResolver(Context context) {
        this.appContext = context.getApplicationContext();
        this.resourceIds = new HashMap<>();
    }

    public String resolve(Object token) {
        if (token instanceof TranslatedString) {
            return ((TranslatedString) token).getTranslation(appContext.getResources());
        }
        Integer resourceId = resourceIds.get(token);
        return resourceId == null ? null : appContext.getString(resourceId);
    }

}
