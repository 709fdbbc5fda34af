/*
 * Shows a full-screen dialog where the user picks an existing album from a grid, or types a name
 * that filters the grid and can create a new album. The mode given at construction sets the title
 * and whether the done button starts disabled. Typing refilters allAlbumList into
 * searchedAlbumList without regard to case, rebuilds the grid, and switches the button between
 * Select and Create. A tapped cell, the button, or the keyboard's done or enter key stores a name
 * in albumNameText and dismisses the dialog. onDestroy then hands that name to the host activity,
 * which must implement AlbumDialogFinishListener.
 */
package com.ai.aicam.photoviewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.ai.aicam.R;
import com.ai.aicam.common.AlbumGridDisplayMode;
import com.ai.aicam.dal.Album;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class AlbumDialog extends DialogFragment {

	/**
	 * State passed here lives only in this instance; a fragment recreated through the no-argument
	 * constructor gets the select mode and no albums.
	 */
	public AlbumDialog(AlbumGridDisplayMode mode, List<Album> album) {
		this.dialogMode = mode;
		this.allAlbumList = album;
		this.albumNameText = new String();
	}

	public AlbumDialog() {
		// Defaults to create-or-select with a null list, which filterListOfAlbum and getAdapter
		// treat as having no albums.
		this(AlbumGridDisplayMode.DIALOG_CREATE_OR_SELECT, null);
	}
	String actionTitle = new String();
	Dialog dialog = null;

	public interface AlbumDialogFinishListener {
		void onFinishAlbumDialog(String _albumName);
	}

	TextWatcher textChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@SuppressLint("DefaultLocale")
		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().isEmpty()) {
				hideAddButton();
			}

			// resetGridView sets searchedAlbumList to null, so the filter result must be assigned
			// again before initializeGridView and configureUi read it.
			resetGridView();// resetting as the content changes
			searchedAlbumList = filterListOfAlbum(allAlbumList, s.toString());
			// Example with albums "Beach" and "Bea": typing "beach" leaves one match equal to it
			// apart from case, so the button shows Select. Typing "bea" leaves two matches, so it
			// shows Create. Empty text matches every album but stays disabled.
			if (searchedAlbumList.size() == 1
					&& s.toString()
							.toLowerCase()
							.equals(searchedAlbumList.get(0).getName()
									.toLowerCase())) {

				btnSelectOrCreateAlbum.setEnabled(true);
				btnSelectOrCreateAlbum.setText("Select");

			} else {

				if (!s.toString().isEmpty()) {
					btnSelectOrCreateAlbum.setEnabled(true);
					btnSelectOrCreateAlbum.setText("Create");
				}
			}
			initializeGridView(searchedAlbumList);
			
			// Stored last, so the click handler, the editor-action handler and onDestroy all see
			// the latest typed text.
			albumNameText = s.toString();
		}
	};

	private void hideAddButton() {
		btnSelectOrCreateAlbum.setEnabled(false);
	}

	SearchView.OnCloseListener searchClosedListener = new SearchView.OnCloseListener() {

		@Override
		public boolean onClose() {
			// Restores the unfiltered list; returning false leaves the SearchView to its default
			// close handling.
			searchedAlbumList = allAlbumList;
			return false;
		}
	};

	View.OnClickListener addAlbumBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// An empty name falls back to the default album name resource.
			if (albumNameText.isEmpty())
				albumNameText = getResources().getString(
						R.string.default_album_name);

			finishDialogGracefully(albumNameText);
		}
	};

	private void resetGridView() {
		if (gridView != null) {
			// Clears the old cells and detaches the adapter before a new one is built for the
			// filtered list.
			gridView.removeAllViewsInLayout();
			gridView.setAdapter(null);

			searchedAlbumList = null;
		}
	}

	private void initializeGridView(List<Album> list) {
		// A null or empty list leaves the grid without an adapter, and configureUi then shows the
		// no-albums text instead.
		if (list != null && list.size() > 0) {
			gridView.invalidateViews();

			adapter = getAdapter(list);
			gridView.setAdapter(adapter);
		}

		configureUi();

	}

	private void initializeGridView() {
		searchedAlbumList = allAlbumList;
		initializeGridView(searchedAlbumList);
	}

	/**
	 * Matches album names by substring, ignoring case in the current resource locale. An empty
	 * filter matches every album, and a null source list gives an empty list rather than null.
	 */
	List<Album> filterListOfAlbum(List<Album> allAlbumList, String filterString) {
		List<Album> listOfFilteredAlbum = new ArrayList<Album>();
		Locale current = getActivity().getApplicationContext().getResources()
				.getConfiguration().locale;
		String lowerFilterString = filterString.toLowerCase(current);

		Album album;
		if (allAlbumList != null) {
			for (int i = 0; i < allAlbumList.size(); i++) {
				album = allAlbumList.get(i);
				if (album.getName().toLowerCase(current)
						.contains(lowerFilterString))
					listOfFilteredAlbum.add(album);
			}
			return listOfFilteredAlbum;
		} else {
			return listOfFilteredAlbum;
		}
	}

	AlbumGridDisplayMode dialogMode;
	List<Album> allAlbumList;
	List<Album> searchedAlbumList;

	private void configureUi() {
		if (searchedAlbumList == null || searchedAlbumList.size() <= 0) {
			gridView.setVisibility(View.GONE);
			noAlbumsText.setVisibility(View.VISIBLE);

		} else {
			gridView.setVisibility(View.VISIBLE);

			noAlbumsText.setVisibility(View.GONE);
		}
	}

	InputMethodManager inputMethodManager;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		dialog = new Dialog(getActivity());
		// Window features must be requested before setContentView, otherwise the window throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.album_dialog_grid);
		dialog.getWindow().setTitleColor(
				getResources().getColor(R.color.ai_orange));
		gridView = (GridView) dialog.findViewById(R.id.albumDialogGridView);
		albumNameEditText = (EditText) dialog.findViewById(R.id.albumName);
		albumNameEditText.addTextChangedListener(textChangedListener);
		albumNameEditText.setOnEditorActionListener(editorActionListener);
		
		albumNameEditText.setFilters(new InputFilter[] { alphaNumericFilter });
		noAlbumsText = dialog
				.findViewById(R.id.albumGridNoContentText);
		btnSelectOrCreateAlbum = (Button) dialog.findViewById(R.id.btnDone);
		btnSelectOrCreateAlbum.requestFocus();
		// In rename mode the button starts enabled. In select and move modes it stays disabled
		// until text is typed.
		if (dialogMode == AlbumGridDisplayMode.DIALOG_CREATE_OR_SELECT
				|| dialogMode == AlbumGridDisplayMode.DIALOG_MOVE) {
			btnSelectOrCreateAlbum.setEnabled(false);
		}
		btnSelectOrCreateAlbum.setOnClickListener(addAlbumBtnClickListener);
		dialogTitle = ((TextView) dialog.findViewById(R.id.dialogTitle));

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		switch (dialogMode) {
		case DIALOG_CREATE_OR_SELECT:
			dialogTitle.setText("Select album");
			break;
		case DIALOG_MOVE:
			dialogTitle.setText("Move to");
			break;
		case DIALOG_RENAME:
			dialogTitle.setText("Rename album");
			break;
		default:
			break;
		}
		dialog.getWindow().getAttributes().windowAnimations = R.style.AlbumDialogAnimation;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Runs after onCreateDialog, so the views found there already exist. The view returned
		// here comes from the base class, while the Dialog keeps its own content.
		initializeGridView();
		gridView.setOnItemClickListener(gridViewItemClickListener);
		gridView.requestFocus();
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The list follows the typed filter, as the grid does.
		searchedAlbumList = filterListOfAlbum(allAlbumList, albumNameText);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the full-screen size after a configuration change such as rotation.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
	}

	
	
	private AlbumAdapter getAdapter(List<Album> filteredList) {
		if (allAlbumList == null)
			return null;

		else {
			
			
			return new AlbumAdapter(dialog.getContext(), filteredList,
					dialogMode, getActivity());
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	private void hideKeyboard() {

		if (null == inputMethodManager) {
			inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(
				albumNameEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Hides the soft keyboard before dismissing. The name reported to the host is whatever
	 * albumNameText holds when onDestroy runs.
	 */
	private void finishDialogGracefully(String name) {
		hideKeyboard();
		this.dialog.hide();
		dialog.dismiss();
	}

	// the chosen album name is reported to the hosting activity when the dialog goes away
	@Override
	public void onDestroy() {
		// The cast throws ClassCastException if the host activity does not implement
		// AlbumDialogFinishListener. This runs whenever the fragment is destroyed, so a dismissal
		// without a pick reports the text typed so far.
		AlbumDialogFinishListener activity = (AlbumDialogFinishListener) getActivity();
		activity.onFinishAlbumDialog(albumNameText);
		super.onDestroy();
	}

	AlbumAdapter adapter;
	GridView gridView;
	EditText albumNameEditText;
	View noAlbumsText;

	Button btnSelectOrCreateAlbum;
	TextView dialogTitle;

	AdapterView.OnItemClickListener gridViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Animation scale_down = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.scale_down);
			RelativeLayout rel = (RelativeLayout) view;
			rel.startAnimation(scale_down);
			// The position indexes searchedAlbumList, the filtered list the grid is showing.
			Album album = searchedAlbumList.get(position);
			albumNameText = album.getName();
			finishDialogGracefully(album.getName());
		}

	};
	AlbumDialogFinishListener dialogFinishListener = (AlbumDialogFinishListener) getActivity();

	String albumNameText;
	// only letters, digits and whitespace are accepted in album names
	private InputFilter alphaNumericFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// One bad character rejects the whole inserted chunk: returning an empty string drops
			// it, while null keeps the input unchanged. For example, pasting "a-b" inserts
			// nothing.
			for (int i = start; i < end; i++) {

				if (!Character.isLetterOrDigit(source.charAt(i))
						&& !Character.isWhitespace(source.charAt(i))) {
					return "";
				}

			}
			return null;

		}

	};



	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int action,
				KeyEvent event) {
			boolean handled = false;
			// Accepts the IME done action or a hardware enter key. Only the enter key-down counts,
			// so the matching key-up does not finish the dialog a second time.
			if ((action == EditorInfo.IME_ACTION_DONE)
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				if (albumNameText.isEmpty())
					albumNameText = getResources().getString(
							R.string.default_album_name);

				finishDialogGracefully(albumNameText);
				handled = true;
			}
			return handled;
		}
	};

}
