/*
 * Forwards text-entry results to the given receiver: entered text goes out as a COUPON_CODE
 * message carrying the text, and cancelling sends COUPON_CODE_CANCELLED.
 */
package src.data;

import com.badlogic.gdx.Input;

import fsw.input.ifswMessageReceiver;

public class cTextInput implements Input.TextInputListener
{
    ifswMessageReceiver target;
    public cTextInput(ifswMessageReceiver target)
    {
        this.target=target;
    }

    @Override
    public void input(String text)
    {
        target.message("COUPON_CODE",text);
    }

    @Override
    public void canceled()
    {
        target.message("COUPON_CODE_CANCELLED");
    }
}
