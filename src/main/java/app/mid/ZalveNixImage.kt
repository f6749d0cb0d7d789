/*
 * Holds one report image as base64 text, with a comment, width and height.
 */
package app.mid

data class ZalveNixImage(val base64EncodedImage: String, val comment: String, val width: Int, val height: Int)
