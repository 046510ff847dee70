package com.cynotro.tools.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app-recommendation ad service: it has no recommendations.
 */
public class RecommendManager {
	private static RecommendManager instance;

	public static RecommendManager getInstance() {
		if (instance == null) {
			instance = new RecommendManager();
		}
		return instance;
	}

	public List<Recommend> getRecommendsAll(Context context) {
		return new ArrayList<Recommend>();
	}
}
