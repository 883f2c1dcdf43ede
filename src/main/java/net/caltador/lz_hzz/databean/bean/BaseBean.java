/*
 * Empty Serializable base; extending it makes each bean that does so serializable by type.
 */
package net.caltador.lz_hzz.databean.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

}
