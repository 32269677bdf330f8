/*
 * Supplies PassConverter with a SlideWindowPass. This pass type has no extra JSON fields, so the
 * specific-properties hook does nothing.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.SlideWindowPass;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideWindowPassConverter extends PassConverter<SlideWindowPass> {

	private static SlideWindowPassConverter slideWindowPassConverter;

	private SlideWindowPassConverter() {
		super();
	}

	public static SlideWindowPassConverter instance() {
		if (slideWindowPassConverter == null) {
			slideWindowPassConverter = new SlideWindowPassConverter();
		}
		return slideWindowPassConverter;
	}

	@Override
	protected SlideWindowPass newPass() {
		return new SlideWindowPass();
	}

	/**
	 * The hook is left empty because a SlideWindowPass needs nothing beyond the common pass
	 * fields.
	 */
	@Override
	public void populateSpecificProperties(SlideWindowPass slideWindowPass, JSONObject jsonObject) throws JSONException {
	}

}
