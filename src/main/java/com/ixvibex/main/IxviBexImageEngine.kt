/*
 * Hands PictureSelector's image requests to Glide, with one method for each kind of view. There is
 * a plain load, and a preview that chooses between a normal view and a zoomable long-image view
 * and reports loading to the picker's callback. Album covers and grid thumbnails get fixed-size,
 * center-cropped images. Every load is tied to the Glide lifecycle of the context it is given.
 */
package com.ixvibex.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Loads PictureSelector's images with Glide: previews, album covers and grid thumbnails.
 */
class IxviBexImageEngine : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * The preview: a long image goes to the zoomable longImageView, any other to imageView.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView,
                           longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) {
        // Loads a Bitmap so that its width and height are known before deciding which view shows
        // it; the custom target replaces Glide's default way of setting the image.
        Glide.with(context).asBitmap().load(url).into(object : ImageViewTarget<Bitmap>(imageView) {
            override fun onLoadStarted(placeholder: Drawable?) {
                super.onLoadStarted(placeholder)
                callback?.onShowLoading()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback?.onHideLoading()
            }

            // Hides the loading indicator before anything else, so a null bitmap still ends the
            // spinner but leaves both views' visibility unchanged.
            override fun setResource(resource: Bitmap?) {
                callback?.onHideLoading()
                if (resource == null) {
                    return
                }
                // Without a longImageView the image is never treated as long, so the plain view is
                // used. With one, MediaUtils decides from the bitmap's size, and exactly one of
                // the two views is left visible.
                val isLongImage = longImageView != null && MediaUtils.isLongImg(resource.width, resource.height)
                longImageView?.visibility = if (isLongImage) View.VISIBLE else View.GONE
                imageView.visibility = if (isLongImage) View.GONE else View.VISIBLE
                if (isLongImage) {
                    longImageView!!.setImage(ImageSource.bitmap(resource), ImageViewState(0f, PointF(0f, 0f), 0))
                } else {
                    imageView.setImageBitmap(resource)
                }
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Album covers are decoded at 180 by 180 and grid thumbnails at 200 by 200, both
        // center-cropped, which keeps memory low for long image lists.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }
}
