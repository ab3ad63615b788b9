// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (not on Maven Central): keeps its Parameters
// (the preferred text language); the stand-in player has no tracks to select.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class DefaultTrackSelector extends MappingTrackSelector {
	private Parameters parameters = new Parameters(null);
	
	/**
	 * Ignores the factory, which ExoPlayer uses for adaptive selections.
	 */
	public DefaultTrackSelector(AdaptiveTrackSelection.Factory _trackSelectionFactory) {
	}
	
	public DefaultTrackSelector(DefaultBandwidthMeter _bandwidthMeter) {
	}
	
	public Parameters getParameters() {
		return parameters;
	}
	
	/**
	 * Only stores them; ExoPlayer also reselects tracks when they change.
	 */
	public void setParameters(Parameters _parameters) {
		parameters = _parameters;
	}
	
	public static final class Parameters {
		public final String preferredTextLanguage;
		
		Parameters(String _preferredTextLanguage) {
			preferredTextLanguage = _preferredTextLanguage;
		}
		
		public ParametersBuilder buildUpon() {
			return new ParametersBuilder().setPreferredTextLanguage(preferredTextLanguage);
		}
	}
	
	public static final class ParametersBuilder {
		private String preferredTextLanguage;
		
		public ParametersBuilder setPreferredTextLanguage(String _language) {
			preferredTextLanguage = _language;
			return this;
		}
		
		public Parameters build() {
			return new Parameters(preferredTextLanguage);
		}
	}
}
