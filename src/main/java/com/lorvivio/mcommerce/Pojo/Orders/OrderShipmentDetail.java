/*
 * Parses shipment-tracking JSON into a current state and a list of past events, each a Lifecycle
 * of status, time, location and destination strings. build reads "current" and renames some of its
 * statuses, then collects and reverses the "lifecycle" array. changeNames then derives
 * parsedLifecycle: one copied entry per recognised status, merged through updateParsedLifecycle
 * and indexInParsedLifecycle. The lifecycles list keeps the original entries, because only the
 * copies are renamed and stored.
 */
package com.lorvivio.mcommerce.Pojo.Orders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderShipmentDetail {
    private Lifecycle current=new Lifecycle();
    private List<Lifecycle> lifecycles=new ArrayList<>();
    private List<Lifecycle> parsedLifecycle=new ArrayList<>();

    /**
     * A current status of "Manifested" becomes "Shipped" and "Dispatched" becomes "In Transit",
     * compared ignoring case. If "current" is missing, current stays the initial empty Lifecycle.
     * If current has no Status, the comparison throws; in either case the catch logs it, and
     * lifecycles and parsedLifecycle stay empty.
     */
    public static OrderShipmentDetail build(JSONObject jsonObject)
    {
        OrderShipmentDetail orderShipmentDetail=new OrderShipmentDetail();
        try {
            orderShipmentDetail.setCurrent(Lifecycle.build(jsonObject.getJSONObject("current"))
            );
            if(orderShipmentDetail.getCurrent()!=null)
            {
                if(orderShipmentDetail.getCurrent().getStatus().equalsIgnoreCase("Manifested"))
                    orderShipmentDetail.getCurrent().setStatus("Shipped");
                else if(orderShipmentDetail.getCurrent().getStatus().equalsIgnoreCase("Dispatched"))
                    orderShipmentDetail.getCurrent().setStatus("In Transit");
            }
            JSONArray lifecycle=jsonObject.getJSONArray("lifecycle");
            for (int i=0;i<lifecycle.length();i++)
            {
                orderShipmentDetail.getLifecycles().add(Lifecycle.build(lifecycle.getJSONObject(i)));
            }

            // Events are appended in JSON order and then reversed, so [A, B, C] becomes [C, B, A]
            // before changeNames reads them.
            Collections.reverse(orderShipmentDetail.getLifecycles());

            changeNames(orderShipmentDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderShipmentDetail;
    }

    /**
     * Only Manifested (stored as Shipped), In Transit, Delivered and Returned produce parsed
     * entries; any other status, including Dispatched, is left out of parsedLifecycle. Each entry
     * is a copy, so renaming never touches lifecycles. A null status throws here, and build's
     * catch absorbs it.
     */
    private static void changeNames(OrderShipmentDetail orderShipmentDetail) {
        for (Lifecycle lifecycle:orderShipmentDetail.getLifecycles())
        {
            Lifecycle copy=Lifecycle.Copy(lifecycle);
            if(lifecycle.getStatus().equalsIgnoreCase("Manifested"))
            {
                copy.setStatus("Shipped");
                orderShipmentDetail.updateParsedLifecycle(orderShipmentDetail,copy.getStatus(),copy);
            }
            else if(lifecycle.getStatus().equalsIgnoreCase("In Transit"))
            {
                orderShipmentDetail.updateParsedLifecycle(orderShipmentDetail,copy.getStatus(),copy);
            }
            else if(lifecycle.getStatus().equalsIgnoreCase("Delivered"))
            {
                orderShipmentDetail.updateParsedLifecycle(orderShipmentDetail,copy.getStatus(),copy);
            }
            else if(lifecycle.getStatus().equalsIgnoreCase("Returned"))
            {
                orderShipmentDetail.updateParsedLifecycle(orderShipmentDetail,copy.getStatus(),copy);
            }
        }
    }

    /**
     * Works on the passed orderShipmentDetail and keeps at most one entry per status, ignoring
     * case. A repeat overwrites the earlier entry's fields in place, so the entry keeps its
     * position but takes the later values. Example: JSON In Transit at t1 and then t2 is reversed
     * to t2, t1; t2 is appended, then t1 overwrites it, leaving one In Transit entry with time t1.
     */
    public void updateParsedLifecycle(OrderShipmentDetail orderShipmentDetail,String Status, Lifecycle lifecycle) {

        int index=orderShipmentDetail.indexInParsedLifecycle(orderShipmentDetail,lifecycle);
        if(index>-1)
        {
            orderShipmentDetail.getParsedLifecycle().get(index)
                    .setStatus(lifecycle.getStatus())
                    .setDestination(lifecycle.getDestination())
                    .setLocation(lifecycle.getLocation())
                    .setTime(lifecycle.getTime());
        }
        else {
            orderShipmentDetail.getParsedLifecycle().add(lifecycle);
        }

    }

    /**
     * Scans linearly for an entry whose status matches ignoring case and returns its position, or
     * -1. Since entries are unique by status, the first match is the only one.
     */
    private int indexInParsedLifecycle(OrderShipmentDetail orderShipmentDetail,Lifecycle lifecycle) {
        for (Lifecycle parsed:orderShipmentDetail.getParsedLifecycle())
        {
            if(parsed.getStatus().equalsIgnoreCase(lifecycle.getStatus()))
            {
                return orderShipmentDetail.getParsedLifecycle().indexOf(parsed);
            }
        }

        return -1;
    }

    public List<Lifecycle> getParsedLifecycle() {
        return parsedLifecycle;
    }

    public OrderShipmentDetail setParsedLifecycle(List<Lifecycle> parsedLifecycle) {
        this.parsedLifecycle = parsedLifecycle;
        return this;
    }

    public Lifecycle getCurrent() {
        return current;
    }

    public OrderShipmentDetail setCurrent(Lifecycle current) {
        this.current = current;
        return this;
    }

    public List<Lifecycle> getLifecycles() {
        return lifecycles;
    }

    public OrderShipmentDetail setLifecycles(List<Lifecycle> lifecycles) {
        this.lifecycles = lifecycles;
        return this;
    }

    /**
     * One tracking event. The JSON keys "Status" and "Location" are capitalised, while "time" and
     * "destination" are not.
     */
    public static class Lifecycle
    {
        private String Status;
        private String time;
        private String Location;
        private String destination;

        /**
         * destination uses optString, so a missing key gives an empty string instead of aborting.
         * A missing Status, time or Location stops parsing and leaves that field and the later
         * ones null.
         */
        public static Lifecycle build(JSONObject jsonObject)
        {
            Lifecycle lifecycle=new Lifecycle();
            try {
                lifecycle.setStatus(jsonObject.getString("Status"))
                        .setTime(jsonObject.getString("time"))
                        .setLocation(jsonObject.getString("Location"))
                        .setDestination(jsonObject.optString("destination"))
                ;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lifecycle;
        }

        /**
         * Copies field by field; changeNames relies on this so that renaming the copy to Shipped
         * leaves the original in lifecycles unchanged.
         */
        public static Lifecycle Copy(Lifecycle lifecycle)
        {
            Lifecycle copy=new Lifecycle();
            copy.setStatus(lifecycle.getStatus())
                    .setDestination(lifecycle.getDestination())
                    .setLocation(lifecycle.getLocation())
                    .setTime(lifecycle.getTime());

            return copy;
        }

        public String getStatus() {
            return Status;
        }

        public Lifecycle setStatus(String status) {
            Status = status;
            return this;
        }

        public String getLocation() {
            return Location;
        }

        public Lifecycle setLocation(String location) {
            Location = location;
            return this;
        }

        public String getTime() {
            return time;
        }

        public Lifecycle setTime(String time) {
            this.time = time;
            return this;
        }

        public String getDestination() {
            return destination;
        }

        public Lifecycle setDestination(String destination) {
            this.destination = destination;
            return this;
        }
    }
}
