package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cysania.collection.R;

import app.adapters.HelpVideoAdapter;
import app.camera.StorageConfigParser;
import app.config.TextValue;
import app.device.StorageManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The Video panel of the help screen: lists the help videos named in the video file of the help
 * folder, filters them with the search box and plays the one tapped.
 */
@SuppressLint("ValidFragment")
public class CustomVideoFragment extends Fragment implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

	private Context context;
	/**
	 * allVideos is the full parsed list. shownVideos is the filtered subset in the same order, and
	 * the adapter rows mirror it.
	 */
	private ArrayList<StorageConfigParser.StorageEntry> allVideos = new ArrayList<StorageConfigParser.StorageEntry>();
	private ArrayList<StorageConfigParser.StorageEntry> shownVideos = new ArrayList<StorageConfigParser.StorageEntry>();
	private HelpVideoAdapter videoAdapter;
	public SearchView searchBox;
	private TextView noResultView;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them. Built
	 * this way, context stays null.
	 */
	public CustomVideoFragment() {

	}

	public CustomVideoFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.help_video_fragment_layout, container, false);
		searchBox = (SearchView) rootView.findViewById(R.id.helpVideoSearchBox);
		searchBox.setOnQueryTextListener(this);
		noResultView = (TextView) rootView.findViewById(R.id.helpVideoNoResultTextView);

		// The video file lists one <video name= storage= src=> tag per help video.
		String videoFile = StorageManager.getInstance().getHelpDir() + "videos.xml";
		// When the file is missing, nothing is parsed, the list stays empty and the no-result text
		// is shown.
		if (new File(videoFile).exists()) {
			StorageConfigParser parser = new StorageConfigParser(videoFile);
			parser.parse();
			allVideos = parser.entries;
		}
		shownVideos.clear();
		shownVideos.addAll(allVideos);
		// The adapter gets names only, so any later change to shownVideos must be passed on
		// through setItems.
		videoAdapter = new HelpVideoAdapter(getActivity(), toTitles(shownVideos));
		ListView videoList = (ListView) rootView.findViewById(R.id.helpVideoListView);
		videoList.setAdapter(videoAdapter);
		videoList.setOnItemClickListener(this);
		noResultView.setVisibility(shownVideos.size() == 0 ? View.VISIBLE : View.GONE);
		return rootView;
	}

	private ArrayList<TextValue> toTitles(ArrayList<StorageConfigParser.StorageEntry> videos) {
		ArrayList<TextValue> titles = new ArrayList<TextValue>();
		for (StorageConfigParser.StorageEntry video : videos) {
			titles.add(new TextValue(video.getName()));
		}
		return titles;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The entry's path is opened as a file URI. If no app can play it, or the start fails in
		// another way, the error is logged and the tap does nothing more.
		intent.setDataAndType(Uri.fromFile(new File(shownVideos.get(position).getPath2())), "video/*");
		try {
			startActivity(intent);
		} catch (Exception e) {
			Log.e("CustomVideoFragment", "Unable to play the help video: " + e.getMessage());
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		shownVideos.clear();
		for (StorageConfigParser.StorageEntry video : allVideos) {
			// Both sides are upper-cased, so "shelf" matches "Restock Shelf". An empty query
			// matches every named entry. Entries with a null name never match.
			if (video.getName() != null && video.getName().toUpperCase().contains(newText.toUpperCase())) {
				shownVideos.add(video);
			}
		}
		noResultView.setVisibility(shownVideos.size() == 0 ? View.VISIBLE : View.GONE);
		videoAdapter.setItems(toTitles(shownVideos));
		videoAdapter.notifyDataSetChanged();
		// Returning false lets SearchView carry out its default handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// A submit filters the same way a text change does, then removes focus from the search
		// box.
		this.onQueryTextChange(query);
		searchBox.clearFocus();
		return false;
	}
}
