/*
 * Shows one image stretched to fill the fragment, loaded from the URL passed as the "ad_url"
 * argument through the shared Volley ImageLoader, with the dft_ad drawable shown until the load
 * finishes.
 */
package com.bridalia.app.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

public class ImageFragment extends Fragment {
	
	private String ad_url;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	Bundle data = getArguments();
    	// The fragment must be given an arguments Bundle before it is created, since
    	// getArguments() returns null otherwise and this line would throw.
    	ad_url = data.getString("ad_url");   
    }
	
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	  ImageView imgView = null;  
	          imgView = new ImageView(getActivity());  
	          imgView.setScaleType(ImageView.ScaleType.FIT_XY);
	          imgView.setImageResource(R.drawable.dft_ad);
	        
	          try {
	  			// dft_ad is passed as both the default and the error image, so a failed download
	  			// leaves the placeholder in place.
	  			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imgView, R.drawable.dft_ad, R.drawable.dft_ad);
	  			RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(ad_url), listener);
	  		} catch (Exception e) {
	  			LogUtil.e("Volley", "Volley加载图片失败");
	  			imgView.setImageResource(R.drawable.dft_course);
	  			e.printStackTrace();
	  		}        
	        
	          return imgView;  
	    }

	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        outState.putBoolean("dummy", true);
	    }
   
}
