/*
 * Holds one launch event: its start and end times as strings, a remote image and a local image
 * path, a read flag, the city, outlet, skip time, and repeatable and skippable flags kept as
 * strings, plus a spare temp string. The id and time accessors come from the Eventable interface.
 * Instances sort by id with the highest id first, and a null sorts before any event.
 */
package com.galbevio.icity.entity;

public class EventLaunch implements Comparable<EventLaunch>, Eventable {

    long id;
    String start_time;
    String end_time;
    String image;
    String localImagePath;
    /**
     * The no-argument constructor leaves hasRead at false until setHasRead or the full constructor
     * sets it.
     */
    boolean hasRead = false;
    String city;
    String outlet;
    long skip_time;
    String repeatable;
    String skippable;

    String temp;

    public EventLaunch() {
        super();
    }

    /**
     * The parameter order differs from the field order, with city first and localImagePath near
     * the end. Since many arguments are adjacent Strings, swapping two of them still compiles and
     * silently stores values in the wrong fields.
     */
    public EventLaunch(String city, long id,
                       long skip_time, String repeatable, String skippable, String start_time,
                       String end_time, String image, String outlet, boolean hasRead, String localImagePath, String temp) {
        this.city = city;
        this.id = id;
        this.skip_time = skip_time;
        this.repeatable = repeatable;
        this.skippable = skippable;
        this.start_time = start_time;
        this.end_time = end_time;
        this.image = image;
        this.outlet = outlet;
        this.hasRead = hasRead;
        this.localImagePath = localImagePath;
        this.temp = temp;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getStart_time() {
        return start_time;
    }

    @Override
    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    @Override
    public String getEnd_time() {
        return end_time;
    }

    @Override
    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOutlet() {
        return outlet;
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public long getSkip_time() {
        return skip_time;
    }

    public void setSkip_time(long skip_time) {
        this.skip_time = skip_time;
    }

    public String getRepeatable() {
        return repeatable;
    }

    public void setRepeatable(String repeatable) {
        this.repeatable = repeatable;
    }

    public String getSkippable() {
        return skippable;
    }

    public void setSkippable(String skippable) {
        this.skippable = skippable;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    /**
     * Returns another's id minus this id, so larger ids sort first: comparing id 3 against id 5
     * gives 2, placing 5 before 3. A null argument returns 1, which puts null before this event.
     */
    @Override
    public int compareTo(EventLaunch another) {
        if (another == null) {
            return 1;
        }
        return (int) (another.getId() - this.getId());
    }

    /**
     * Reads the same hasRead field as isHasRead; the two getters always agree.
     */
    public boolean getHasRead() {
        return this.hasRead;
    }
}
