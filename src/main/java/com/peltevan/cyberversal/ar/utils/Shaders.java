/*
 * GLSL ES sources for a textured mesh, plus helpers that build a GL program and vertex buffers.
 * The vertex shader transforms vertexPosition by modelViewProjectionMatrix and forwards the
 * texture coordinate. The fragment shader colors each pixel with the texture sampled at that
 * coordinate. createProgram compiles each source through compileShader, then attaches the shaders
 * and links them. floatBuffer packs float arrays into buffers that GL can read as vertex
 * attributes.
 */
package com.peltevan.cyberversal.ar.utils;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Shaders {
    /**
     * The color is the texture sample alone, with no lighting term; each piece ends in a space so
     * tokens stay apart once concatenated.
     */
    public static final String cubeFragmentShader =
            "precision mediump float; " +
                    " " +
                    "varying vec2 texCoord; " +
                    "varying vec4 normal; " +
                    " " +
                    "uniform sampler2D texSampler2D; " +
                    " " +
                    "void main() " +
                    "{" +
                    "    gl_FragColor = texture2D(texSampler2D, texCoord); " +
                    "}"
                    + " ";

    /**
     * Callers look up these attribute and uniform names on the linked program to feed positions,
     * normals, texture coordinates and the matrix.
     */
    public static final String cubeMeshVertexShader =
            "attribute vec4 vertexPosition; " +
                    "attribute vec4 vertexNormal; " +
                    "attribute vec2 vertexTexCoord; " +
                    " " +
                    "varying vec2 texCoord; " +
                    "varying vec4 normal; " +
                    " " +
                    "uniform mat4 modelViewProjectionMatrix; " +
                    " " +
                    "void main() " +
                    "{" +
                    "    gl_Position = modelViewProjectionMatrix * vertexPosition;" +
                    "    normal = vertexNormal;" +
                    "    texCoord = vertexTexCoord; " +
                    "}"
                    + " ";

    /** Compiles both sources and links them into a program; runs on the GL thread. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        // Both shaders are attached before glLinkProgram, since linking uses whatever is attached
        // at that moment.
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    /**
     * Creates, sources and compiles in that order and returns the GL shader name for attachment.
     */
    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** A direct buffer in native order holding the values, for a shader's vertex attributes. */
    public static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, so 12 values for three xyz vertices take 48 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // put leaves the position at the end; rewind sets it back to 0 so GL reads from the first
        // value.
        buffer.put(values).rewind();
        return buffer;
    }
}
