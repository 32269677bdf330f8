/*
 * A fragment that adds no behaviour beyond the base Fragment's creation step.
 */
package net.calroza.metrobel;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class TabContentFragment extends Fragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
