/*
 * Downloads an image over HTTP, caches it on external storage and shows it rounded in an
 * ImageView. doInBackground takes the view and reads the URL from its tag. downloadImage POSTs to
 * that URL, writes the body to a numbered file and decodes it back into a Bitmap. onPostExecute
 * hides the loading layout, then shows either a grey rounded placeholder (when the result is null)
 * or a centre-cropped, rounded square.
 */
package hu.galneto.szepkartya.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.communication.webservice.MyHttpClient;
import hu.galneto.szepkartya.util.ImageRounder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Async task to get and decode image from web
 */
public class GetImageFromUrlTask extends AsyncTask<ImageView, Void, Bitmap> {

	/**
	 * Hidden in onPostExecute once the download finishes, whether it succeeded or not.
	 */
	LinearLayout loadingLayout;
	/**
	 * Names the cache file, so two tasks with the same index write to the same file.
	 */
	int imageIndex;
	ImageView imageView = null;
	Context context;
	
	public GetImageFromUrlTask(int id, int imageindex, Context context, LinearLayout loadingLayout)
	{
		this.imageIndex = imageindex;
		this.context = context;		
		this.loadingLayout = loadingLayout;
	}	
	
	@Override
	protected Bitmap doInBackground(ImageView...arg)
	{
		// The view is kept in a field because onPostExecute receives only the bitmap and still
		// needs the view.
		imageView = arg[0];
		return downloadImage((String)(imageView.getTag()));
	}
	
	@Override
	protected void onPostExecute(Bitmap arg)
	{
		//setting imageview fields
		loadingLayout.setVisibility(View.GONE);				
		// The layout width is used as both sides of the placeholder and as the scale for the
		// corner radius.
		int imagesizeInPixel = imageView.getLayoutParams().width;			

		if (arg == null)
		{
			// Placeholder for a failed download or undecodable data: a square filled with LineGrey
			// and rounded with a fixed radius of 10.
			int[] pixels = new int[imagesizeInPixel * imagesizeInPixel];
			
			for (int i=0; i<pixels.length;i++)
			{
				pixels[i] = context.getResources().getColor(R.color.LineGrey);
			}
			
			Bitmap errorBitmap = Bitmap.createBitmap(pixels, imagesizeInPixel, imagesizeInPixel, Bitmap.Config.ARGB_8888);
			errorBitmap = ImageRounder.getRoundedBitmap(errorBitmap, 10);
			imageView.setImageBitmap(errorBitmap);	
		}		
		else
		{		
			//cropping incoming image to a centered square
			Bitmap resizedCroppedImage;
			int croppedImageWidth;
			// A positive difference means a landscape image, so a height-sized square is cut at x
			// = w/2 - h/2. For 800x600 that is x=100 with a 600 square. Otherwise a width-sized
			// square is cut at y = h/2 - w/2; for 600x800 that is y=100.
			if (((arg.getWidth()/2) - (arg.getHeight()/2))>0)
			{
				croppedImageWidth=arg.getHeight();
				resizedCroppedImage = Bitmap.createBitmap(arg, arg.getWidth()/2 - arg.getHeight()/2, 0, arg.getHeight(), arg.getHeight());					
			}
			else
			{
				croppedImageWidth=arg.getWidth();
				resizedCroppedImage = Bitmap.createBitmap(arg, 0, arg.getHeight()/2 - arg.getWidth()/2, arg.getWidth(), arg.getWidth());
			}
			
			// The radius is scaled to the cropped size so the corner comes out at 15 pixels when
			// drawn at the view's width. A 600 pixel crop in a 200 pixel view gives 600*15/200 =
			// 45.
			int imageRoundingRadius = (croppedImageWidth*15)/imagesizeInPixel;
			imageView.setImageBitmap(ImageRounder.getRoundedBitmap(resizedCroppedImage, imageRoundingRadius));
		}
		imageView.setVisibility(View.VISIBLE);			
	}

	/**
	 * The folder of the downloaded pictures: temp/szeptempimages on the external storage (the SD card)
	 */
	public static File tempFolder() {
		return new File(Environment.getExternalStorageDirectory(), "temp/szeptempimages");
	}

	/**
	 * Downloading image from a web accessible link
	 * @param url link of the image
	 * @return downloaded bitmap
	 */
	private Bitmap downloadImage(String url) {
		
		Bitmap bitmap = null;
         
        try {
        	//downloading the image into a temp directory; if it fails we just don't show the image
        	
        	URL aURL = new URL(url);
        	
        	// Client settings: up to 30 connections in total and per route, HTTP/1.1, and no
        	// Expect: 100-continue handshake.
        	HttpParams httpParameters = new BasicHttpParams();
          
        	httpParameters.setParameter("http.conn-manager.max-total", 30);
	        httpParameters.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));  
	        httpParameters.setParameter("http.protocol.expect-continue", false);
	        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
	        
	        MyHttpClient httpClient = new MyHttpClient(context, httpParameters);
	        // The image is requested with POST rather than GET.
	        HttpPost postRequest = new HttpPost(aURL.toString());
	        HttpResponse response = httpClient.execute(postRequest);	        

	        InputStream inputStream = response.getEntity().getContent();
	        BufferedInputStream bis = new BufferedInputStream(inputStream);
			
	       	File temp = tempFolder();
	       	// Creates the cache folder if it does not exist yet.
	       	temp.mkdirs();
	       	File tempFile =  new File(temp, imageIndex+".jpg");
	 		FileOutputStream fos = new FileOutputStream(tempFile);		
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			// Reads the body one byte at a time into a growable buffer that starts at 50 bytes,
			// then writes it to the cache file in one go.
			int current = 0;
			while((current = bis.read())!= -1)
			{ 
				baf.append((byte)current);
			}
			/* Write the bytes read to the temp file. */
			fos.write(baf.toByteArray());		
			fos.close();
			inputStream.close();

			Bitmap image = null;
	        InputStream in = null;
        
	        in = new FileInputStream(tempFile);
	        // decodeStream yields null for data it cannot decode, which also leads to the grey
	        // placeholder.
	        image = BitmapFactory.decodeStream(in);
	        in.close();			
	        
	        bitmap = image;
		}
		catch (IOException e) {
			// Any IOException is only logged, and null is returned, so the view shows the
			// placeholder.
			Log.i("nem jó", "ijjó ikszepsön"+e.toString());				
		}
	    return bitmap;
	}	
}
