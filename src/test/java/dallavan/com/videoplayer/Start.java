/*
 * Runs the app under Robolectric against a media folder given on the command line, then reports
 * the home screen as text and as a PNG. The single test reads the media property, registers that
 * folder with MediaSupport, grants storage and only then launches HomeActivity, so the launched
 * screen already sees the media and the permission. describe walks the window's view tree from the
 * decor view. It prints a tab bar or a list as one unit and recurses into other groups, while
 * texts collects the texts of one list row. Native graphics mode is what lets drawing into a
 * Bitmap produce real pixels.
 */
package dallavan.com.videoplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import dallavan.com.videoplayer.activity.HomeActivity;

/**
 * The start command (see README): mvn -B test -Pstart -Dmedia=FOLDER. Fills the media stand-in
 * from FOLDER, grants storage access, launches the app from its launcher intent, waits for the
 * home screen, prints what it shows and writes it to target/start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The empty default turns a missing property into the empty-string case rejected below.
        String media = System.getProperty("media", "");
        // A value that still starts with ${ is treated like no value, as when an unresolved build
        // placeholder is passed through literally.
        if (media.isEmpty() || media.startsWith("${")) {
            throw new IllegalArgumentException("Give a media folder: mvn -B test -Pstart -Dmedia=/path/to/folder");
        }
        MediaSupport.registerMedia(new File(media));
        MediaSupport.grantStorage();
        Activity activity = MediaSupport.launch(HomeActivity.class);

        StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        // The decor view is the root of the whole window, so both the text walk and the picture
        // include everything the activity shows.
        View decor = activity.getWindow().getDecorView();
        describe(decor, screen);
        System.out.println(screen);

        // The bitmap takes the decor's laid-out size; createBitmap throws on a zero width or
        // height, so this relies on launch having laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Made absolute so the printed path can be opened directly; it resolves against the
        // working directory of the test run.
        File png = new File("target", "start-home.png").getAbsoluteFile();
        // Creates target if it is absent; the result is not checked.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png);
    }

    /** Adds the tabs, list rows and other texts that are on screen. */
    private static void describe(View view, StringBuilder out) {
        // Skips a view that is not shown, itself or through an ancestor, and one with no visible
        // area on screen, so a GONE pager and its whole subtree print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            out.append("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // The selected tab is wrapped in brackets, so three tabs with the second selected
                // print as "Tabs: A [B] C".
                out.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                        .append(i == tabs.getSelectedTabPosition() ? "]" : "");
            }
            out.append("\n");
        } else if (view instanceof RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            // The count comes from the adapter and covers all rows, while the loop below prints
            // only the attached child views, so "List (20 rows)" may be followed by fewer lines;
            // with no adapter it prints 0.
            out.append("List (").append(((RecyclerView) view).getAdapter() == null ? 0
                    : ((RecyclerView) view).getAdapter().getItemCount()).append(" rows):\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                out.append("  -").append(row).append("\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Plain text views count only with non-empty text, so empty labels add no lines.
            out.append("Text: ").append(((TextView) view).getText()).append("\n");
        }
    }

    /**
     * Collects the non-empty texts of shown views depth-first; the first gets a leading space and
     * each later one " | ", so a row with "beach.mp4" and "00:05" yields " beach.mp4 | 00:05".
     * Unlike describe, it does not check the on-screen rectangle.
     */
    private static void texts(View view, StringBuilder row) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(row.length() > 0 ? " | " : " ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
