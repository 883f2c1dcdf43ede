/*
 * Response carrying the contact list in list, next to ret and msg from BaseJson.
 */
package net.caltador.lz_hzz.databean.beanjson;

import java.util.List;

import net.caltador.lz_hzz.databean.bean.ContactsBean;

/**
 * 联系人列表
 */
public class ContactsJson extends BaseJson {

    private List<ContactsBean> list;

    public List<ContactsBean> getList() {
        return list;
    }
}
