/*
 * Wraps Glide so screens can load remote images into ImageView widgets, each with a placeholder
 * shown until the image arrives and differing only in caching, animation and thumbnail options.
 * Each loading method except getBitmapSync builds a fresh RequestOptions and starts a request
 * bound to the context given at construction, so requests follow that context's lifecycle. The two
 * profile methods decode to a bitmap and show it as a circular drawable, while getBitmapSync
 * returns a decoded bitmap straight to the caller.
 */
package com.talvarex.evrorex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.evrorex.yctbooks.R;

import java.util.concurrent.ExecutionException;

public class ImageLoader {
	Context context;

	public ImageLoader(Context ctx) {
		this.context = ctx;
	}

	Bitmap cachedBitmap = null;

	@SuppressLint("CheckResult")
	public void loadImage(String url, ImageView imageView) {
		RequestOptions requestOptions = new RequestOptions().placeholder(R.color.place_holder_grey);
		// thumbnail(0.5f) also loads the same image at half resolution and shows it until the
		// full-size image arrives.
		Glide.with(context).load(url).thumbnail(0.5f).apply(requestOptions).into(imageView);
	}



	@SuppressLint("CheckResult")
	public void loadImageIndexed(String url, ImageView imageView,int position) {
		RequestOptions requestOptions = new RequestOptions().placeholder(R.color.place_holder_grey);
		Glide.with(context).load(url).thumbnail(0.5f).apply(requestOptions).into(imageView);
	}

	@SuppressLint("CheckResult")
	public void loadImageNoAnimation(String url, ImageView imageView) {
		// dontAnimate stops the cross-fade when the image replaces the placeholder, and no
		// thumbnail request is made here.
		RequestOptions requestOptions = new RequestOptions().dontAnimate().placeholder(R.color.place_holder_grey);
		Glide.with(context).load(url).apply(requestOptions).into(imageView);
	}

	@SuppressLint("CheckResult")
	public void loadImageThumbnail(String url, ImageView imageView) {
		RequestOptions requestOptions = new RequestOptions().placeholder(R.color.place_holder_grey);
		Glide.with(context).load(url).thumbnail(0.5f).apply(requestOptions).into(imageView);
	}

	@SuppressLint("CheckResult")
	public void loadImageCachedData(String url, ImageView imageView) {
		// DiskCacheStrategy.DATA keeps the original downloaded bytes on disk, so a later load of
		// the same URL can decode from disk instead of the network.
		RequestOptions requestOptions = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.color.place_holder_grey);
		Glide.with(context).load(url).thumbnail(0.5f).apply(requestOptions).into(imageView);
	}

	public void loadImageWithSignature(String url, ImageView imageView, String signature) {

		// Glide keys its cache on the URL plus this signature, so passing a new signature string
		// for an unchanged URL forces a fresh fetch, while the same string reuses the cached
		// image.
		RequestOptions requestOptions = new RequestOptions().placeholder(R.color.place_holder_grey).signature(new ObjectKey(signature));

		Glide.with(context).load(url).thumbnail(0.5f)
				.apply(requestOptions)
				.into(imageView);
	}

	@SuppressLint("CheckResult")
	public void loadImageDefault(String url, ImageView imageView) {
		RequestOptions requestOptions = new RequestOptions().placeholder(R.color.place_holder_grey);
		Glide.with(context).load(url).thumbnail(0.5f).apply(requestOptions).into(imageView);
	}

	@SuppressLint("CheckResult")
	public void loadImageNoCache(String url, ImageView imageView) {
		// With no disk cache and the memory cache skipped, every call fetches the URL again.
		RequestOptions requestOptions = new RequestOptions().placeholder(R.color.place_holder_grey).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
		Glide.with(context).load(url).thumbnail(0.5f).apply(requestOptions).into(imageView);
	}

	public void loadCircularProfileImage(String imageURL, ImageView imageView) {
		RequestOptions requestOptions = new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.top_user_profile_circle);

		Glide.with(context)
				.asBitmap()
				.load(imageURL)
				.apply(requestOptions)
				.into(new BitmapImageViewTarget(imageView) {
					// Replaces the default bitmap target behaviour: the decoded bitmap is wrapped
					// in a RoundedBitmapDrawable set to circular, built from the loader's context
					// resources, and only then set on the view.
					@Override
					protected void setResource(Bitmap resource) {
						RoundedBitmapDrawable circularBitmapDrawable =
								RoundedBitmapDrawableFactory.create(context.getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						imageView.setImageDrawable(circularBitmapDrawable);
					}
				});

	}

	public void loadCircularProfileImageCached(String imageURL, ImageView imageView) {
		// Same circular display as loadCircularProfileImage, but the downloaded data is cached on
		// disk and the memory cache is used.
		RequestOptions requestOptions = new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.top_user_profile_circle);

		Glide.with(context)
				.asBitmap()
				.load(imageURL)
				.apply(requestOptions)
				.into(new BitmapImageViewTarget(imageView) {
					@Override
					protected void setResource(Bitmap resource) {
						RoundedBitmapDrawable circularBitmapDrawable =
								RoundedBitmapDrawableFactory.create(context.getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						imageView.setImageDrawable(circularBitmapDrawable);
					}
				});

	}

	public void loadCursorImage(String url, ImageView imageView) {
		RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.grey_cursor);
		Glide.with(context).load(url).thumbnail(0.5f).apply(requestOptions).into(imageView);
	}

	/**
	 * Blocks the calling thread until the bitmap is decoded; a failed load surfaces as
	 * ExecutionException from get(), and an interrupt while waiting as InterruptedException.
	 */
	public Bitmap getBitmapSync(String url) throws InterruptedException, ExecutionException {
		return Glide.with(context)
				.asBitmap()
				.load(url)
				.submit()
				.get();
	}
}
