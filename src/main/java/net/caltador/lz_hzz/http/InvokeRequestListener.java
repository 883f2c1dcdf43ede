/*
 * Callback contract for InvokeRequest: onClosePress first, then onFinished with a success flag and
 * the parsed response, which is null on transport or parse failures.
 */
package net.caltador.lz_hzz.http;

import net.caltador.lz_hzz.databean.beanjson.BaseJson;

public interface InvokeRequestListener<T extends BaseJson> {

    void onClosePress();

    void onFinished(boolean flag, T json);

}
