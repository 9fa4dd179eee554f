/*
 * Adds no behavior to GLSurfaceView; both constructors pass straight through, the attribute one
 * letting layouts inflate it.
 */
package com.peltevan.cyberversal.ar.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class VideoGLSurFaceView extends GLSurfaceView
{
    
    public VideoGLSurFaceView(Context context)
    {
        super(context);
    }
    
    public VideoGLSurFaceView(Context context, AttributeSet attr)
    {
        super(context, attr);
    }
    
}
