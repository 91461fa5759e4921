/*
 * Shows one product plan's price, period, data allowance and renewal or expiry label, then
 * downloads that plan's terms-and-conditions HTML on a background task and renders it in a
 * WebView. The plan must be set with setProductPlan before onCreateView, or restored from the
 * saved bundle, because onCreateView and getHeaderName read it directly. Both buy buttons stay
 * disabled until the terms page finishes loading, then open BuyPlanCompleteFragment with the plan
 * and the link text taken from the downloaded HTML. The plan and that link text are saved across
 * recreation, and the download task is cancelled in onDestroy.
 */
package au.com.draviria.android.activity.myplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.AbstractFragment;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.model.ProductPlan;
import au.com.draviria.android.service.DraviriaService;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BuyPlanFragment extends AbstractFragment{
	
	private ProductPlan productPlan;
	private GetTandCAsyncTask tandcTask;
	private ViewHolder viewHolder;
	private String tandcURL;
	
	@Override
	public String getHeaderName() {
		return productPlan.getName();
	}

	@Override
	public int getViewFragmentId() {
		return R.layout.buyplan_fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are stored so a recreated fragment can restore them in onCreateView without
		// being set up again.
		outState.putSerializable("productPlan", productPlan);
		outState.putString("tandcURL", tandcURL);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The bundle is only consulted when no plan was injected, so a plan set through the setter
		// takes precedence.
		if (productPlan == null && savedInstanceState != null) {
			setProductPlan((ProductPlan) savedInstanceState.get("productPlan"));
			setTandcURL(savedInstanceState.getString("tandcURL"));
		}
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		viewHolder = new ViewHolder();
		viewHolder.setupViews(view);
		registerForSwipeDetection(viewHolder.webView);
		
		// The top and bottom buttons behave identically; tandcURL is read at click time, after
		// onPostExecute has filled it in.
		viewHolder.buyTopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyPlanCompleteFragment bpc = new BuyPlanCompleteFragment();
				bpc.setProductPlan(productPlan);
				bpc.setTandcURL(tandcURL);
				navigateTo(bpc);
			}
		});
		
		viewHolder.buyBottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyPlanCompleteFragment bpc = new BuyPlanCompleteFragment();
				bpc.setProductPlan(productPlan);
				bpc.setTandcURL(tandcURL);
				navigateTo(bpc);
			}
		});
		
		viewHolder.priceLbl.setText("$" + productPlan.getPrice());
		viewHolder.expiryRenewalLbl.setText(productPlan.getPeriod() + " days");
		String btnTitle;
		
		// Unlimited plans hide the data row and use "Switch to"; others show the allowance
		// converted from MB to GB and use "Buy".
		if (productPlan.isUnlimited()) {
			viewHolder.dataView.setVisibility(View.GONE);
			btnTitle = "Switch to " + productPlan.getName();
		} else {
			viewHolder.dataView.setVisibility(View.VISIBLE);
			btnTitle = "Buy " + productPlan.getName();
			viewHolder.dataLbl.setText(DraviriaService.formatMBToGB(productPlan.getDataIncluded()) + "GB");
		}
		
		if (productPlan.isAutoRenewal()) {
			viewHolder.expiryRenewalNameLbl.setText("Renewal:");
		} else {
			viewHolder.expiryRenewalNameLbl.setText("Expiry:");
		}
		
		viewHolder.buyBottomBtn.setText(btnTitle);
		viewHolder.buyTopBtn.setText(btnTitle);
		// Buttons are re-enabled only in onPageFinished, so a failed download leaves them
		// disabled.
		viewHolder.buyBottomBtn.setEnabled(false);
		viewHolder.buyTopBtn.setEnabled(false);
		
		viewHolder.webView.setVisibility(View.VISIBLE);
		viewHolder.webView.getSettings().setJavaScriptEnabled(false);
		// Zero is a fully transparent colour, letting the layout background show behind the terms.
		viewHolder.webView.setBackgroundColor(0);
		
		Client client = DraviriaService.getInstance().getClient();
		String mainURL;
		// Postpaid clients get the postpaid terms page and everyone else the prepaid one.
		if (client.isPostPaid()) {
			mainURL = productPlan.getTermsAndConditionsURLPostPaid();
		} else {
			mainURL = productPlan.getTermsAndConditionsURLPrePaid();
		}
		// A final copy is needed so the anonymous WebViewClient can compare against it.
		final String termsURL = mainURL;
		
		viewHolder.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (viewHolder != null) {
					viewHolder.buyBottomBtn.setEnabled(true);
					viewHolder.buyTopBtn.setEnabled(true);
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only a link back to the terms page reloads inside the WebView; any other link is
				// sent to an external ACTION_VIEW handler, and returning true stops the WebView
				// loading it itself.
				if (url.equals(termsURL)) {
					view.loadUrl(termsURL); 
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
		            startActivity(browserIntent);
				}
				return true;
			}
	    });
		
		tandcTask = new GetTandCAsyncTask();
		tandcTask.execute(mainURL);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Cancelling stops onPostExecute from running, so a detached fragment does not touch its
		// views.
		if (tandcTask != null) {
			tandcTask.cancel(true);
		}
		super.onDestroy();
	}
	
	public void setProductPlan(ProductPlan productPlan) {
		this.productPlan = productPlan;
	}
	
	public void setTandcURL(String tandcURL) { 
		this.tandcURL = tandcURL;
	}
	
	/**
	 * The greedy pattern returns everything from the first "<a href" to the last "</a>" on one
	 * line, e.g. `<a href="a">A</a> or <a href="b">B</a>` is returned whole; null when nothing
	 * matches.
	 */
	private String extractTANDCURL(String html) {
		Pattern pattern = Pattern.compile("<a href.*<\\/a>");
        Matcher matcher = pattern.matcher(html);

        boolean matchFound = matcher.find();
        String url = null;
        if (matchFound) {
        	url = matcher.group();
        } 
        return url;
	}
	
	class ViewHolder {
		private WebView webView;
		private Button buyTopBtn, buyBottomBtn;
		private TextView priceLbl, expiryRenewalLbl, expiryRenewalNameLbl, dataLbl;
		private View dataView;

		public void setupViews(View view) {
			this.webView = (WebView) view.findViewById(R.id.webView);
			this.buyTopBtn = (Button) view.findViewById(R.id.buyTopBtn);
			this.buyBottomBtn = (Button) view.findViewById(R.id.buyBottomBtn);
			this.priceLbl = (TextView) view.findViewById(R.id.priceLbl);
			this.expiryRenewalLbl = (TextView) view.findViewById(R.id.expiryLbl);
			this.expiryRenewalNameLbl = (TextView) view.findViewById(R.id.expiryNameLbl);
			this.dataView = view.findViewById(R.id.tableLayout);
			this.dataLbl = (TextView) view.findViewById(R.id.dataLbl);
		}
	}
	
	/**
	 * Downloads the page body into response on a worker thread; onPostExecute then reads it on the
	 * UI thread.
	 */
	private class GetTandCAsyncTask extends AsyncTask<String, Void, Void> {
		private String response, url;
		
		/**
		 * Converts the response body to a string, or yields null when the response has no entity.
		 */
		ResponseHandler<String> handler = new ResponseHandler<String>() {
	        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

	            HttpEntity entity = response.getEntity();
	            if (entity != null) {
	                return EntityUtils.toString(entity);
	            }
	            else {
	                return null;
	            }
	        }
	    };
	    
		public GetTandCAsyncTask() {
		}
		
		@Override
		protected void onPreExecute() {
			// Dialog 123 is shown here and dismissed with the same id in onPostExecute.
			getActivity().showDialog(123);
		}
		
		@Override
		protected Void doInBackground(String... urls) {
			HttpClient client = new DefaultHttpClient();
			try {
				// The URL is kept as the base for loadDataWithBaseURL so relative links in the
				// page resolve against it.
				url = urls[0];
				HttpGet httpGet = new HttpGet(urls[0]);
				response = client.execute(httpGet, handler);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each run creates its own client, and its connections are released here whether
				// or not the request succeeded.
				client.getConnectionManager().shutdown();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Activity activity = getActivity();

			// A null activity means the fragment is detached, so neither the page nor an error is
			// shown.
			if (activity != null) {
				try {
					// Dismissal errors are ignored, for example when the dialog is no longer
					// registered with the activity.
					activity.dismissDialog(123);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				}
				if (response != null) {
					tandcURL = extractTANDCURL(response);
					viewHolder.webView.loadDataWithBaseURL(url, response, null, "UTF-8", null);
				} else {
					// No content means the buttons never become enabled; the user is told to go
					// back and retry.
					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
		        	dlgAlert.setMessage("Error getting T's and C's. Please go back and try again.");
		        	dlgAlert.setTitle("Unknown Error");
		        	dlgAlert.setPositiveButton("OK", null);
		        	dlgAlert.setCancelable(true);
		        	dlgAlert.create().show();
				}
			}
		}
	}
}
