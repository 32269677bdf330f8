/*
 * Serializable base for pass-update results: it holds the pass id, and each subclass states which
 * pass kind it describes by returning a PassTypeEnum from getType.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

import net.calroza.metrobel.model.enums.PassTypeEnum;

public abstract class UpdatePassResponse implements Serializable {

    private static final long serialVersionUID = 6268360958706962670L;

    private Long idPass;

    public Long getIdPass() {
        return idPass;
    }

    public void setIdPass(Long idPass) {
        this.idPass = idPass;
    }

    public abstract PassTypeEnum getType();
}
