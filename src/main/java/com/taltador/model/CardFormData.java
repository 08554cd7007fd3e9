package com.taltador.model;

public final class CardFormData {
    public String getNumber() { return null; }
    public Integer getExpMonth() { return null; }
    public Integer getExpYear() { return null; }
    public String getCvc() { return null; }
    public String getName() { return null; }
    public String getAddressLine1() { return null; }
    public String getAddressCity() { return null; }
    public String getAddressZip() { return null; }
    public String getAddressCountry() { return null; }
    public String getEmail() { return null; }
}
