/*
 * Package-private interface that turns content and an int length into a CharSequence.
 */
package com.pelreza.huabo.zxing.encode;

interface Formatter {

     CharSequence format(CharSequence contents, int length);

}
