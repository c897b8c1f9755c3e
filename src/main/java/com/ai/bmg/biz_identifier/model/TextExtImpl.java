/*
 * Persists an extension implementation whose content is plain text in a longtext column, mapped in
 * the extension-implementation hierarchy under discriminator value TextExtImpl, which the
 * constructor also passes to the superclass.
 */
package com.ai.bmg.biz_identifier.model;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * Implementation of a text extension point: the text itself.
 */
@Entity
@DiscriminatorValue("TextExtImpl")
public class TextExtImpl extends ExtsionImpl {

    @Lob
    @Column(columnDefinition = "longtext")
    private String textContent;

    public TextExtImpl() {
        super("TextExtImpl");
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }
}
