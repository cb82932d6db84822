package c4;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;

/**
 * Reads the app locales that appcompat stores for itself (AppLocalesStorageHelper.readLocales is
 * package-private in androidx.appcompat.app). Only the member AppTask calls.
 */
public final class AppLocalesStorageHelper {
    private AppLocalesStorageHelper() {
    }

    // The stored language tags, or "" when none are stored or the file can't be read.
    public static String readLocales(Context context) {
        String locales = "";
        try (FileInputStream in = context.openFileInput(
                "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String value = parser.getAttributeValue(null, "application_locales");
                    return value == null ? locales : value;
                }
            }
        } catch (Exception e) {
            // no stored locales
        }
        return locales;
    }
}
