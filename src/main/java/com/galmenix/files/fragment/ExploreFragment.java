package com.galmenix.files.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmenix.files.event.EventGetView;
import com.photo.slide.show.mask.R;

/**
 * The explore screen, a full-screen dialog: a preview on top, a control panel beside main_btn, a
 * list at the bottom and an ad area. Each area is filled by asking the EventGetView callback; the
 * top and ad areas also get a child fragment transaction and their container's id.
 */
public class ExploreFragment extends DialogFragment
{
	private final int requestCode;
	private Context context;
	private EventGetView eventGetView = null;

	public ImageView main_btn = null;
	private ViewGroup viewTop = null;
	private ViewGroup viewMid = null;
	private ViewGroup viewBottom = null;
	private ViewGroup viewAds = null;

	public ExploreFragment(int requestCode, Context context)
	{
		super();
		this.requestCode = requestCode;
		this.context = context;
	}

	public ExploreFragment()
	{
		this(-1, null);
	}

	public static ExploreFragment newInstance(int requestCode, Context context)
	{
		return new ExploreFragment(requestCode, context);
	}

	public void setEventGetView(EventGetView eventGetView)
	{
		this.eventGetView = eventGetView;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Recreated by the framework, it has no callback for its areas: it closes, and the
		// activity opens a new one.
		if(context == null)
		{
			context = activity;
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int styleID = context.getResources().getIdentifier("style/Theme.Transparent", null, context.getPackageName());
		setStyle(DialogFragment.STYLE_NO_TITLE, styleID);
	}

	/**
	 * Back goes to the activity, so the explorer stays open and the activity decides.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new Dialog(getActivity(), getTheme())
		{
			@Override
			public void onBackPressed()
			{
				getActivity().onBackPressed();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.explore_fragment_view, container, false);
		main_btn = (ImageView)view.findViewById(R.id.main_btn);
		viewTop = (ViewGroup)view.findViewById(R.id.view_top);
		viewMid = (ViewGroup)view.findViewById(R.id.view_mid);
		viewBottom = (ViewGroup)view.findViewById(R.id.view_bottom);
		viewAds = (ViewGroup)view.findViewById(R.id.view_ads);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if(eventGetView != null)
		{
			eventGetView.onViewCreatedFinish(requestCode, view);
		}
	}

	/**
	 * The same view may come back on every request, so it leaves its old parent first.
	 */
	private static void show(ViewGroup area, View view)
	{
		area.removeAllViews();
		if(view != null)
		{
			if(view.getParent() != null)
			{
				((ViewGroup)view.getParent()).removeView(view);
			}
			area.addView(view);
		}
	}

	/** The preview area; a returned view replaces what a fragment put there. */
	public void getDisplayView()
	{
		if(eventGetView != null && viewTop != null)
		{
			View view = eventGetView.onGetTopView(requestCode, context, viewTop, getChildFragmentManager().beginTransaction(), R.id.view_top);
			if(view != null)
			{
				show(viewTop, view);
			}
		}
	}

	/** The list area. */
	public void getRemoteView()
	{
		if(eventGetView != null && viewBottom != null)
		{
			show(viewBottom, eventGetView.onGetBottomView(requestCode, context, viewBottom));
		}
	}

	/** The control panel area. */
	public void getControlView()
	{
		if(eventGetView != null && viewMid != null)
		{
			show(viewMid, eventGetView.onGetMidView(requestCode, context, viewMid));
		}
	}

	/** The ad area; a returned view replaces what a fragment put there. */
	public void getAdsView()
	{
		if(eventGetView != null && viewAds != null)
		{
			View view = eventGetView.onGetAdsView(requestCode, context, viewAds, getChildFragmentManager().beginTransaction(), R.id.view_ads);
			if(view != null)
			{
				show(viewAds, view);
			}
		}
	}
}
