/*
 * Plain holder for one stored birthday entry: a row id, a name, a birth-date string and a contact
 * id, all kept as strings and read or written only through the getters and setters.
 */
package barc.birthremind.birthagecal.ContactDataBase;

public class C_BirthListDataModel {
    private String id;
    private String c_Nametext, C_Datetext;
    private String c_ContactID;

    public String getC_Name() {
        return c_Nametext;
    }

    public void setC_Name(String name) {
        this.c_Nametext = name;
    }



    /**
     * Returns the date text exactly as stored; nothing here parses it or checks its format.
     */
    public String getC_BDate() {
        return C_Datetext;
    }

    public void setC_BDate(String _birthdate) {
        this.C_Datetext = _birthdate;
    }

    public String getId() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }


    public String getContactId() {
        return c_ContactID;
    }

    public void setContactId(String _contactid) {
        this.c_ContactID = _contactid;
    }
}
