/*
 * Declares an activity that adds nothing beyond what BizActivity provides.
 */
package com.elronex.carconnect.biz.media;

import com.elronex.carconnect.base.BizActivity;

public class Media1Activity extends BizActivity {

}
