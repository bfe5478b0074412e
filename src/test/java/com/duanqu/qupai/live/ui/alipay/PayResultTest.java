/*
 * Checks that PayResult reads the payment answer's resultStatus, result and memo, each written as
 * key={value} and separated by semicolons, whatever their order. A null or empty answer leaves the
 * fields null. A value without braces is not read, while empty braces give an empty string.
 */
package com.duanqu.qupai.live.ui.alipay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void readsStatusResultAndMemoInAnyOrder() {
        // Memo comes first here, so the fields cannot be read by position; the quotes and & inside
        // a value's braces are kept.
        PayResult r = new PayResult("memo={用户取消};resultStatus={6001};result={out_trade_no=\"7\"&success=\"true\"}");
        assertEquals("6001", r.getResultStatus());
        assertEquals("out_trade_no=\"7\"&success=\"true\"", r.getResult());
        assertEquals("用户取消", r.getMemo());
    }

    @Test
    public void emptyOrMalformedAnswersLeaveTheFieldsEmpty() {
        assertNull(new PayResult(null).getResultStatus());
        assertNull(new PayResult("").getResultStatus());
        // resultStatus without braces stays null, result={} becomes "" rather than null, and the
        // absent memo stays null.
        PayResult r = new PayResult("resultStatus=9000;result={}");
        assertNull(r.getResultStatus());
        assertEquals("", r.getResult());
        assertNull(r.getMemo());
    }
}
