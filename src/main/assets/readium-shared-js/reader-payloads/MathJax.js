/* Math payload of the reader page, injected into the served pages that hold <math>. The WebView
 * (Chromium 109 and later) draws MathML itself, so in this plain form the payload adds nothing. */
