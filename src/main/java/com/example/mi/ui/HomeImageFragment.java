/*
 * Shows one image that Picasso loads from the imgUrl argument, with a placeholder until it
 * arrives. Tapping the image can open intentUrl in a viewing activity.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.breadQ.R;
import com.squareup.picasso.Picasso;

public class HomeImageFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_image, null);
		ImageView img = (ImageView)headView.findViewById(R.id.img);
		final String imgUrl = getArguments().getString("imgUrl");
		final String intentUrl = getArguments().getString("intentUrl");
		final String flag = getArguments().getString("flag");
		Picasso.with(getActivity()).load(imgUrl).placeholder(R.drawable.moren).into(img);
		

		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A flag of "0", ignoring surrounding spaces, makes the image do nothing when
				// tapped; any other value launches ACTION_VIEW. The flag argument must be present,
				// since trim is called on it.
				if(!"0".equals(flag.trim())){
					Uri uri = Uri.parse(intentUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});
		
		return headView;
	}
	
}
