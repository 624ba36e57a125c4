/*
 * Replaces a ViewStub in a parent layout with a copy of its layout resource: doInBackground
 * inflates it, and onPostExecute swaps it in, copies the stub's layout params and, for the right
 * side, reverses the new view group's layout.
 */
package com.dalmefen.saolauncher;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.dalmefen.saolauncher.util.UIUtil;

public class StubInflater extends SAOTask<String,String,String> {
	private final ViewGroup mLayout;
	private View mStub;
	protected View mReplacement;
	private final int mStubId;
	private final MainActivity.Side mSide;
	
	StubInflater(ViewGroup layout, int stubId, MainActivity.Side side){
		mLayout=layout;
		mStubId=stubId;
		mSide=side;
	}
	
	@Override
	protected String doInBackground(String... params) {
		try{
			mStub=mLayout.findViewById(mStubId);
			if(mStub!=null){
				int res=((ViewStub)mStub).getLayoutResource();
				mReplacement=View.inflate(mStub.getContext(), res, null);
				// Giving the copy the stub's inflated id lets later lookups by that id find it,
				// and it starts hidden.
				mReplacement.setId(((ViewStub)mStub).getInflatedId());
				mReplacement.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
			mReplacement=null;
		}

		if(CANCEL){
			cancel(true);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result){
		if(mReplacement!=null){
			mLayout.removeView(mStub);
			// addView appends the copy as the last child, not at the stub's former index.
			mLayout.addView(mReplacement);
			mReplacement.setLayoutParams(mStub.getLayoutParams());
			if(mSide.equals(MainActivity.Side.Right) && ViewGroup.class.isAssignableFrom(mReplacement.getClass())){
				UIUtil.reverseLayout((ViewGroup)mReplacement);
			}
		}
	}
}
