/*
 * Covers selection mode in the album grid. A long press shows the toolbar and marks the pressed
 * item, and each tap toggles one item. Select-all switches between all items and none, and hides
 * delete when none are selected. Cancel, or the first back press, leaves selection mode and clears
 * the marks. A second back press finishes the activity.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

	/**
	 * getChildAt takes an on-screen child index. It matches the adapter position here because
	 * three items fit without scrolling.
	 */
	private static boolean marked(GridView grid, int position) {
		return grid.getChildAt(position).findViewById(R.id.photoGridItemSelectionImage).getVisibility() == View.VISIBLE;
	}

	@Test
	public void longPressSelectsTapsToggleAndCancelOrBackLeave() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		for (int i = 0; i < 3; i++) {
			Device.placeFile("Trips", i + ".jpg", new byte[] { 1 });
		}
		PhotoGridActivity activity = PhotoGridTest.openGrid(viewFinder, "Trips");
		GridView grid = (GridView) activity.findViewById(R.id.photoGridMainGrid);
		PhotoGridAdapter adapter = (PhotoGridAdapter) grid.getAdapter();
		View toolbar = activity.findViewById(R.id.photoGridToolbar);
		View delete = activity.findViewById(R.id.photoGridDeleteButton);
		View selectAll = activity.findViewById(R.id.photoGridSelectAllButton);
		assertEquals(View.GONE, toolbar.getVisibility());

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertTrue(marked(grid, 1));
		shadowOf(grid).performItemClick(2);
		assertTrue(marked(grid, 2));
		assertEquals(2, adapter.getSelectedIndexes().size());
		// Tapping 1 and then 2 deselects both, leaving zero selected while the toolbar stays up.
		shadowOf(grid).performItemClick(1);
		shadowOf(grid).performItemClick(2);
		assertFalse(marked(grid, 2));
		assertEquals(0, adapter.getSelectedIndexes().size());
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals(View.VISIBLE, selectAll.getVisibility());

		// With nothing selected, select-all picks all three and shows delete. A second press
		// clears them again.
		selectAll.performClick();
		assertEquals(3, adapter.getSelectedIndexes().size());
		assertTrue(marked(grid, 0) && marked(grid, 1) && marked(grid, 2));
		assertEquals(View.VISIBLE, delete.getVisibility());
		selectAll.performClick();
		assertEquals(0, adapter.getSelectedIndexes().size());
		assertFalse(marked(grid, 0));
		assertEquals(View.GONE, delete.getVisibility());
		// selecting every item one by one makes the button deselect them all
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		shadowOf(grid).performItemClick(2);
		selectAll.performClick();
		assertEquals(0, adapter.getSelectedIndexes().size());

		shadowOf(grid).performItemClick(0);
		// Cancel must hide the toolbar and clear the single tapped selection.
		activity.findViewById(R.id.photoGridCancelButton).performClick();
		assertEquals(View.GONE, toolbar.getVisibility());
		assertEquals(0, adapter.getSelectedIndexes().size());
		assertFalse(marked(grid, 0));

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		// The first back press only leaves selection mode, and the second one closes the activity.
		activity.onBackPressed();
		assertEquals(View.GONE, toolbar.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
