package com.peltevan.cyberversal.ar.utils;

/**
 * GLSL ES sources are joined without newlines, so a // comment inside would swallow the rest of
 * the shader. The spaces keep tokens apart.
 */
public class Shaders {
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
     * The texCoord and normal varyings must match the fragment shader by name and type, or linking
     * fails.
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
}
