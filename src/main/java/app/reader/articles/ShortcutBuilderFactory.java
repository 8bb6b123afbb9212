/*
 * Wraps creation of a ShortcutInfo.Builder for a context and shortcut id; ShortcutInfo requires
 * API level 25.
 */
package app.reader.articles;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutBuilderFactory
{
    public static ShortcutInfo.Builder createShortcutBuilder(final Context context, final String pShortcutId)
    {
        return new ShortcutInfo.Builder(context, pShortcutId);
    }
}
