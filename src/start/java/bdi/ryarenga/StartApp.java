/*
 * A Robolectric test that starts the backend with sample data and launches HomeActivity. It waits
 * for asynchronous loads before printing what each tab shows. Feed rows are printed by binding
 * fresh view holders. The other tabs are printed through their ListView adapters. A screenshot of
 * the feed is written once the first avatar has loaded.
 */
package bdi.ryarenga;

import static bdi.ryarenga.TestSupport.waitUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the app under Robolectric, its host here, against the backend stand-in with
 * the sample data. It prints what each tab shows and saves the feed as target/feed.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity, so the activity's first requests find the backend running.
        Backend backend = TestSupport.startBackend(true);
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        RecyclerView feed = activity.findViewById(R.id.recyclerview_home);
        // waitUntil polls the condition; here it waits until the feed has an adapter and at least
        // one laid-out child.
        waitUntil(() -> feed.getAdapter() != null && feed.getChildCount() > 0);
        System.out.println("== " + pager.getAdapter().getPageTitle(0));
        RecyclerView.Adapter adapter = feed.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Binding a fresh holder for each position prints every row, including ones outside
            // the visible area.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            String row = texts(holder.itemView);
            // A row whose visible views contain no text prints the placeholder instead of an empty
            // line.
            System.out.println(row.isEmpty() ? "[emplacement publicitaire]" : row);
        }
        ImageView avatar = feed.getChildAt(0).findViewById(R.id.imageprofil);
        // Waits for the avatar bitmap so the screenshot does not capture an empty image view.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);
        screenshot(activity.getWindow().getDecorView());
        for (int tab = 1; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab);
            // After setCurrentItem, instantiateItem returns the fragment the pager already holds
            // for that tab, so its view exists.
            Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
            ListView list = fragment.getView().findViewById(R.id.list);
            if (tab == 1) {
                // The members come from the backend; the conversations from the local store at once.
                waitUntil(() -> list.getCount() > 0);
            }
            System.out.println("== " + pager.getAdapter().getPageTitle(tab));
            // With no rows, the list's empty view text is printed instead.
            if (list.getCount() == 0) {
                System.out.println(texts(list.getEmptyView()));
            }
            for (int i = 0; i < list.getCount(); i++) {
                // A null convertView makes the adapter inflate a new row for each item.
                System.out.println(texts(list.getAdapter().getView(i, null, list)));
            }
        }
        // Stopped only after every tab is printed; an exception earlier leaves it running.
        backend.stop();
    }

    /** The texts of a view and its children, joined. */
    private static String texts(View view) {
        // A TextView returns its text whether or not it is visible; only ViewGroups are skipped
        // when hidden.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    // Empty child texts are skipped, so children "a", "" and "b" give "a | b"
                    // without a doubled separator.
                    texts.append(texts.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return texts.toString();
    }

    private static void screenshot(View root) throws Exception {
        // The bitmap matches the laid-out size of the decor view, so the activity must already be
        // laid out for the size to be non-zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/feed.png")) {
            // PNG is lossless, so the quality value 100 has no effect; the file goes to target
            // relative to the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Capture d'écran du fil : target/feed.png");
    }
}
