package com.valraVan.model;

/**
 * A driver, from the server's driver list or from the Firebase database's driverDetail/<emp id>,
 * which maps into it through the no-argument constructor and the setters.
 */
public class DriverDetails {
    private String name;
    private String empId;
    private String image;

    public DriverDetails() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
