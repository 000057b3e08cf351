/*
 * Tests the two list adapters by laying out a real RecyclerView inside a Robolectric activity and
 * reading back the text1 label of every child row after each edit. Each binding prints the row's
 * position before its item, so a row that was not re-bound after an insert or removal would show a
 * stale number. The first test covers single-item and bulk edits and data replacement on the
 * single-layout adapter. The second registers a header delegate and a plain delegate on the
 * multi-type adapter and checks both row text and the chosen layout and type.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltenor.trainmoney.ui.adapter.RecycleMultiViewAdapter;
import com.daltenor.trainmoney.ui.adapter.RecycleViewAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoinAdapterTest extends AppTestBase {
    private RecyclerView list;

    /**
     * The item animator is turned off so that removed rows leave the list at the next layout,
     * instead of lingering as animating children that rows() would still count.
     */
    private void show(RecyclerView.Adapter<?> adapter) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        a.setContentView(list);
        layout();
    }

    /**
     * Nothing drives frames in this test, so measure and layout are called by hand; the 2000-pixel
     * height leaves room for every row these tests create, so all of them get bound.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /**
     * The list is laid out again first so that pending adapter notifications take effect; texts
     * are joined with single spaces, and an empty list gives "".
     */
    private String rows() {
        layout();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    // The single-layout adapter binds rows and its edits re-bind the positions the code names
    @Test
    public void singleLayoutAdapter() {
        List<String> data = new ArrayList<>(Arrays.asList("a", "b"));
        // The position prefix makes re-binding visible: "a" at 0 reads "0a" and reads "1a" once
        // something is inserted before it.
        RecycleViewAdapter<String> adapter = new RecycleViewAdapter<String>(
                Robolectric.buildActivity(Activity.class).get(), android.R.layout.simple_list_item_1, data) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                ((TextView) holder.getView(android.R.id.text1)).setText(position + s);
            }
        };
        show(adapter);
        assertEquals("0a 1b", rows());
        // Inserting at 0 must re-bind the rows after it too: the expected result is "0z 1a 2b",
        // not "0z 0a 1b".
        adapter.addItem(0, "z");
        assertEquals("0z 1a 2b", rows());
        adapter.appendItems(Arrays.asList("c", "d"));
        assertEquals("0z 1a 2b 3c 4d", rows());
        // Position 1 holds "a" here, so b, c and d move up and are renumbered 1 to 3.
        adapter.removeItem(1);
        assertEquals("0z 1b 2c 3d", rows());
        adapter.addItems(1, Arrays.asList("x"));
        assertEquals("0z 1x 2b 3c 4d", rows());
        // Replacing the data starts numbering again from 0.
        adapter.setData(new ArrayList<>(Arrays.asList("q")));
        assertEquals("0q", rows());
        // The expected result depends on how setData treats the list first given to the
        // constructor; the test requires no rows at all.
        adapter.setData(data);
        assertEquals("", rows());
    }

    // rule: the multi-type adapter picks each row's delegate and keeps notifications in step with its list
    @Test
    public void multiTypeAdapter() {
        // The leading "#" marks the header row, which the delegates below pick by prefix.
        List<String> data = new ArrayList<>(Arrays.asList("#head", "a"));
        RecycleMultiViewAdapter<String> adapter = new RecycleMultiViewAdapter<>(
                Robolectric.buildActivity(Activity.class).get(), data);
        // Each loop pass captures its own header value, so the first delegate takes "#" rows with
        // the two-line layout and the second takes every other row with the one-line layout.
        for (boolean header : new boolean[]{true, false}) {
            adapter.addItemViewDelegate(new ItemViewDelegate<String>() {
                @Override
                public int getItemViewLayoutId() {
                    return header ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1;
                }

                @Override
                public boolean isForViewType(String item, int position) {
                    return item.startsWith("#") == header;
                }

                @Override
                public void convert(ViewHolder holder, String s, int position) {
                    ((TextView) holder.getView(android.R.id.text1)).setText((header ? "H" : "") + position + s);
                }
            });
        }
        show(adapter);
        assertEquals("H0#head 1a", rows());
        // Only simple_list_item_2 has a text2 view, so this proves the header row got the header
        // layout.
        assertTrue(list.getChildAt(0).findViewById(android.R.id.text2) != null);
        // After inserting "#mid" at 1 and removing the old header at 0, "#mid" becomes row 0 and
        // takes the header delegate with its "H" prefix.
        adapter.addItem(1, "#mid");
        adapter.removeItem(0);
        assertEquals("H0#mid 1a", rows());
        adapter.addItems(1, Arrays.asList("b"));
        assertEquals("H0#mid 1b 2a", rows());
        // The header delegate was registered first and the plain one second, and the expected
        // types 0 and 1 follow that order.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(2));
    }
}
