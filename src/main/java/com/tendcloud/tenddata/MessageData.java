/*
 * A plain holder for a Bundle of extras, a payload object and an int code.
 */
package com.tendcloud.tenddata;

import android.os.Bundle;

final class MessageData {
	Bundle extras = new Bundle();
	Object payload = null;
	int code = 0;
}
