/*
 * Stands in for the shop's backend (the ServiceR JSON API under SERVER_PATH) and for the other
 * outside hosts the app names: the service portal's mobile lookup, the maps place-details API,
 * the static html pages, product images and brochures, and the PayU and Citrus payment pages.
 * The payment pages stand in for a billing service and always answer unpaid: they send the
 * browser to the form's failure/return URL. Every answer is computed from the in-memory state
 * below, seeded from seed.json on the class path.
 * Start: java -cp <classes>:<android-all jar> backend.BackendServer [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
    public static int PAGE_SIZE = 3, ORDER_PAGE_SIZE = 10;
    static final long DAY = 86400000L;
    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8", PROCESSING = "Processing";

    public final HttpServer http;
    public final String base; // http://127.0.0.1:<port>/
    public final JSONObject seed;
    public final Map<String, Customer> customers = new LinkedHashMap<>();   // lower-case email -> customer
    public final Map<String, String> otps = new HashMap<>();               // mobile -> code
    public final Map<String, String> devices = new LinkedHashMap<>();      // device_id -> device_type
    public final Map<String, Category> categories = new LinkedHashMap<>(); // id -> category
    public final Map<String, Product> products = new LinkedHashMap<>();    // id -> product
    public final List<Review> reviews = new ArrayList<>();                 // newest first
    public final Map<String, Set<String>> wishlists = new HashMap<>();     // email -> skus
    public final Map<String, List<CartLine>> carts = new HashMap<>();      // email -> lines
    public final Map<String, String> cartCoupons = new HashMap<>();        // email -> coupon code
    public final Map<String, Address> addresses = new LinkedHashMap<>();   // address_id -> address
    public final Map<String, Order> orders = new LinkedHashMap<>();        // order_id -> order
    public final List<Notification> notifications = new ArrayList<>();     // email null = broadcast
    public final JSONArray countries = new JSONArray();
    private int seq = 1000;
    private final Random random = new Random();

    public static class Customer { public String id, email, mobile, password, firstname, lastname, dob = "", fbId = "", gId = ""; }
    public static class Category { public String id, name; public Category parent; public final List<Category> children = new ArrayList<>(); }
    public static class Product { public String id, sku, name; public double price, finalPrice; public int stock; public JSONObject seed; }
    public static class Review { public String sku, name, title, detail; public double star; public long time; }
    public static class CartLine { public String id; public Product product; public int qty; }
    public static class Address { public String id, email, firstname, lastname, address1, address2, country = "", region, postcode, city, telephone; public boolean billing, shipping; }
    public static class Item { public String id, status = PROCESSING; public Product product; public int qty; public double price; public final List<JSONObject> lifecycle = new ArrayList<>(); }
    public static class Shipment { public String id, awb, courier; public final List<Item> items = new ArrayList<>(); public final List<JSONObject> events = new ArrayList<>(); }
    public static class Order {
        public String id, email, coupon, status = PROCESSING, payment = "pending", dealerFinancialCode, dealerBillCode;
        public long time; public double subtotal, discount, shipping; public Address shippingAddress;
        public final List<Item> items = new ArrayList<>(); public final List<Shipment> shipments = new ArrayList<>();
        public double grandTotal() { return subtotal - discount + shipping; }
    }
    public static class Notification { public String id, email, title, desc, type; public long time, expiry; public final Set<String> readBy = new HashSet<>(); }
    @SuppressWarnings("serial")
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    public static BackendServer start(int port) throws Exception {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("-Dmcommerce.server_path=" + s.base + "\n-Dmcommerce.service_portal=" + s.base + "Services/Service.aspx"
                + "\n-Dmcommerce.place_details=" + s.base + "maps/api/place/details/json?placeid=PLACE_ID&key=API_KEY");
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    private BackendServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + port() + "/";
        seed = new JSONObject(new String(readAll(BackendServer.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8));
        load();
        for (String c : "/ServiceR/ /Services/ /maps/ /html/ /media/ /gateway/payu /gateway/citrus /payment/".split(" ")) http.createContext(c, this::handle);
    }

    private void load() throws Exception {
        addCategories(seed.getJSONArray("categories"), null);
        for (JSONObject j : list(seed.getJSONArray("products"))) {
            Product p = new Product();
            p.seed = j; p.id = j.getString("id"); p.sku = j.getString("sku"); p.name = j.getString("name");
            p.price = j.getDouble("price"); p.finalPrice = j.getDouble("final"); p.stock = j.getInt("stock");
            products.put(p.id, p);
        }
        for (int i = 1; i <= seed.getInt("filler_countries"); i++)
            countries.put(o("id", String.format("C%03d", i), "name", String.format("Country %03d", i), "state", new JSONArray()));
        for (JSONObject c : list(seed.getJSONArray("countries"))) {
            JSONArray st = new JSONArray(), src = c.optJSONArray("state");
            for (int k = 0; src != null && k < src.length(); k++)
                st.put(o("id", c.getString("id") + "-" + src.getJSONArray(k).getString(0), "name", src.getJSONArray(k).getString(1)));
            countries.put(o("id", c.getString("id"), "name", c.getString("name"), "state", st));
        }
        long now = now();
        for (JSONObject n : list(seed.getJSONArray("notifications")))
            notice(null, n.getString("title"), n.getString("desc"), n.getString("type"), now - n.getInt("days_ago") * DAY).expiry = now + n.getInt("valid_days") * DAY;
        for (JSONObject j : list(seed.getJSONArray("customers"))) {
            Customer c = newCustomer(j.getString("email"), j.getString("firstname"), j.getString("lastname"), j.getString("mobile"));
            c.password = j.getString("password");
            c.dob = j.optString("dob");
            JSONArray w = j.optJSONArray("wishlist");
            for (int k = 0; w != null && k < w.length(); k++) wishlist(c.email).add(w.getString(k));
            for (JSONObject a : list(j.optJSONArray("addresses"))) writeAddress(null, c.email, a);
            for (JSONObject so : list(j.optJSONArray("orders"))) seedOrder(c, so, now);
        }
        for (JSONObject r : list(seed.getJSONArray("reviews")))
            addReview(customers.get(key(r.getString("email"))), r.getString("sku"), r.getString("title"), r.getString("detail"), r.getDouble("star"), now - r.getInt("days_ago") * DAY);
    }

    private void addCategories(JSONArray a, Category parent) throws Exception {
        for (JSONObject j : list(a)) {
            Category c = new Category();
            c.id = j.getString("id"); c.name = j.getString("name"); c.parent = parent;
            if (parent != null) parent.children.add(c);
            categories.put(c.id, c);
            addCategories(j.optJSONArray("categories"), c);
        }
    }

    private void seedOrder(Customer c, JSONObject j, long now) throws Exception {
        long t = now - j.getInt("days_ago") * DAY;
        List<CartLine> lines = new ArrayList<>();
        for (Iterator<String> it = j.getJSONObject("items").keys(); it.hasNext(); ) {
            String sku = it.next();
            lines.add(line(need(sku), j.getJSONObject("items").getInt(sku)));
        }
        Order o = placeOrder(c, lines, null, t);
        Shipment s = new Shipment();
        s.id = next(); s.awb = j.getString("awb"); s.courier = j.getString("courier"); s.items.addAll(o.items);
        o.payment = "paid";
        o.status = j.getString("status");
        o.shipments.add(s);
        for (Item i : o.items) { i.status = o.status; i.lifecycle.add(event(o.status, "Handed to " + s.courier, t + DAY)); }
        for (int i = 0; i < j.getJSONArray("events").length(); i++) {
            JSONArray e = j.getJSONArray("events").getJSONArray(i);
            s.events.add(o("Status", e.getString(0), "time", fmt(now - e.getInt(2) * DAY), "Location", e.getString(1), "destination", o.shippingAddress.city));
        }
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> f = new LinkedHashMap<>();
            for (String part : (ex.getRequestURI().getRawQuery() + "&" + new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).split("&"))
                if (part.indexOf('=') > 0) f.put(URLDecoder.decode(part.substring(0, part.indexOf('=')), "UTF-8"), URLDecoder.decode(part.substring(part.indexOf('=') + 1), "UTF-8"));
            if (path.startsWith("/ServiceR/")) send(ex, 200, JSON, service(path.substring(10), f));
            else if (path.startsWith("/Services/")) send(ex, 200, JSON, portal(f));
            else if (path.startsWith("/maps/")) send(ex, 200, JSON, place(String.valueOf(f.get("placeid"))));
            else if (path.startsWith("/html/")) page(ex, path.substring(6).replace(".html", ""));
            else if (path.startsWith("/media/")) media(ex, path.substring(7));
            else if (path.startsWith("/gateway/payu")) payu(ex, f);
            else if (path.startsWith("/gateway/citrus")) citrus(ex, f);
            else send(ex, 200, JSON, paymentReturn(f));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, HTML, e);
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, Object content) throws IOException {
        byte[] body = content instanceof byte[] ? (byte[]) content : content.toString().getBytes(StandardCharsets.UTF_8);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    /** Sends the browser on to url with the fields in its query (303: it follows with a GET). */
    static void redirect(HttpExchange ex, String url, Map<String, String> fields) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> e : fields.entrySet())
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        ex.getResponseHeaders().set("Location", sb.toString());
        send(ex, 303, HTML, new byte[0]);
    }

    JSONObject service(String name, Map<String, String> f) throws Exception {
        try {
            String raw = f.containsKey("data") && !f.get("data").trim().isEmpty() ? f.get("data") : "{}";
            return o("status", 1, "data", call(name, new JSONObject(raw)), "message", "Success");
        } catch (Exception e) {
            return o("status", 0, "message", e instanceof Fail ? e.getMessage() : "Request failed: " + e.getMessage());
        }
    }

    Object call(String name, JSONObject d) throws Exception {
        Customer c = customers.get(key(d.optString("email")));
        String email = c == null ? "" : c.email, mobile = str(d, "mobile"), id = str(d, "id"); // email "" = guest
        if (c == null && name.matches("searchProduct|addReview|.*[wW]ishlist|.*Cart|.*coupon|getAddress|addAddress|updateAddress"
                + "|updateCustomer|changePassword|Orderhistory|orderdetailbyparent|customerOrderItemDetail|OrderShipments|cancelOrder|getnotifications|getCounters"))
            throw new Fail("Customer not found");
        JSONArray a = new JSONArray();
        Address ad = addresses.get(str(d, "address_id"));
        switch (name) {
        case "saveDevice":
            return devices.put(str(d, "device_id"), str(d, "device_type")) == null ? "Device registered" : "Device updated";
        case "OtpService":
            if (!mobile.matches("[0-9]{10}")) throw new Fail("Enter a valid 10 digit mobile number");
            if (!otps.containsKey(mobile)) otps.put(mobile, String.valueOf(1000 + random.nextInt(9000)));
            return otps.get(mobile);
        case "addCustomer":
            if (!str(d, "email").contains("@") || str(d, "password").isEmpty()) throw new Fail("Email and password are required");
            if (c != null) throw new Fail("An account with this email already exists");
            if (!mobile.isEmpty() && byMobile(mobile) != null) throw new Fail("This mobile number is already registered");
            c = newCustomer(str(d, "email"), str(d, "firstname"), str(d, "lastname"), mobile);
            c.password = d.getString("password");
            return customerJson(c);
        case "login":
            c = customers.containsKey(key(str(d, "username"))) ? customers.get(key(str(d, "username"))) : byMobile(str(d, "username"));
            if (c == null || c.password == null || !c.password.equals(d.optString("password"))) throw new Fail("Invalid username or password");
            return customerJson(c);
        case "sociallogin": // by fb_id / g_id, else by email, else a new customer
            boolean fb = "fb".equals(str(d, "type"));
            for (Customer x : customers.values()) if (!id.isEmpty() && id.equals(fb ? x.fbId : x.gId)) c = x;
            if (c == null && !str(d, "email").contains("@")) throw new Fail("Email is required");
            if (c == null) c = newCustomer(str(d, "email"), str(d, "firstname"), "", "");
            if (fb) c.fbId = id; else c.gId = id;
            return customerJson(c);
        case "updateCustomer":
            c.firstname = str(d, "firstname");
            c.lastname = str(d, "lastname");
            c.dob = str(d, "dob");
            return customerJson(c);
        case "changePassword":
            if (c.password != null && !c.password.equals(d.optString("password"))) throw new Fail("Old password is incorrect");
            if (d.optString("newpassword").isEmpty()) throw new Fail("New password is required");
            c.password = d.getString("newpassword");
            return "Password changed";
        case "resetPassword": // the "mail" is the new password on the customer
            if (c == null) throw new Fail("No account found for " + str(d, "email"));
            c.password = "tmp" + (100000 + random.nextInt(900000));
            return "A new password has been sent to " + c.email;
        case "Homepage_Services":
            return home(email);
        case "category":
            for (Category k : categories.values()) if (k.parent == null) a.put(categoryJson(k));
            return a;
        case "listing":
            return listing(d, email);
        case "searchProduct": // "total" is the page count
            List<Product> found = new ArrayList<>();
            for (Product p : inCategory(str(d, "category_id")))
                if ((p.name + " " + p.sku + " " + p.seed.getString("desc")).toLowerCase(Locale.ROOT).contains(str(d, "SearchProduct").toLowerCase(Locale.ROOT))) found.add(p);
            return page(found, d, email, "total");
        case "filters":
            return filters(str(d, "category_id"));
        case "getsingleProduct":
            return detail(need(str(d, "sku")), email);
        case "GetProductVarient":
            for (Product v : variants(need(str(d, "product")))) a.put(variantJson(v));
            return a;
        case "checkserviceability":
            return serviceability(d);
        case "addReview":
            addReview(c, need(str(d, "sku")).sku, str(d, "title"), str(d, "detail"), Math.max(1, Math.min(5, Double.parseDouble(d.optString("rating", "1")))), now());
            return "Thank you for your review";
        case "getReview":
            return reviewsJson(need(str(d, "sku")).sku);
        case "addtowishlist": // with cart_item_id it is a move: that cart line goes
            wishlist(email).add(need(str(d, "sku")).sku);
            return removeLine(email, str(d, "cart_item_id")) ? "Moved to your wishlist" : "Added to your wishlist";
        case "getwishlist":
            for (String sku : wishlist(email)) a.put(mini(need(sku), email));
            if (a.length() == 0) throw new Fail("Your wishlist is empty");
            return a;
        case "removefromwishlist":
            if (!wishlist(email).remove(need(str(d, "sku")).sku)) throw new Fail("Not in your wishlist");
            return "Removed from your wishlist";
        case "addCart":
            return addCart(email, d.optJSONArray("Products"));
        case "getCart":
            return cartJson(email, true);
        case "updateCart":
            return updateCart(email, d.optJSONArray("Products"));
        case "deleteCart":
            if (!removeLine(email, str(d, "cart_id"))) throw new Fail("Item not found in your cart");
            return "Item removed from your cart";
        case "applycoupon":
            String code = str(d, "couponCode").toUpperCase(Locale.ROOT);
            JSONObject cp = seed.getJSONObject("coupons").optJSONObject(code);
            if (cp == null) throw new Fail("Invalid coupon code");
            if (subtotal(lines(email)) < cp.getDouble("min")) throw new Fail("Coupon " + code + " needs a cart value of at least " + disp(cp.getDouble("min")));
            cartCoupons.put(email, code);
            return cp.getString("desc");
        case "removecoupon":
            if (cartCoupons.remove(email) == null) throw new Fail("No coupon applied");
            return "Coupon removed";
        case "getAddress":
            for (Address x : addresses.values()) if (x.email.equals(email)) a.put(addressJson(x));
            return a;
        case "addAddress":
            writeAddress(null, email, d);
            return "Address saved";
        case "updateAddress":
            if (ad == null || !ad.email.equals(email)) throw new Fail("Address not found");
            writeAddress(ad, email, d);
            return "Address updated";
        case "deleteAddress":
            if (addresses.remove(str(d, "address_id")) == null) throw new Fail("Address not found");
            return "Address deleted";
        case "changedefaultaddress": // a "" id leaves that default as it is
            email = cust(d.getJSONObject("customer")).email;
            String b = str(d.getJSONObject("customer"), "billing_address_id"), s = str(d.getJSONObject("customer"), "shipping_address_id");
            for (String x : new String[]{b, s})
                if (!x.isEmpty() && (!addresses.containsKey(x) || !addresses.get(x).email.equals(email))) throw new Fail("Address not found");
            for (Address x : addresses.values())
                if (x.email.equals(email)) { x.billing = b.isEmpty() ? x.billing : x.id.equals(b); x.shipping = s.isEmpty() ? x.shipping : x.id.equals(s); }
            return "Default address changed";
        case "countrylist":
            return o("country", countries);
        case "addressbypincode":
            JSONObject pin = seed.getJSONObject("pincodes").optJSONObject(str(d, "pincode"));
            if (pin == null) throw new Fail("Pincode not found");
            return o("city", pin.getString("city"), "state", pin.getString("state"));
        case "saveorder": // from the cart, which is then emptied
            c = cust(d.getJSONObject("customer"));
            if (lines(c.email).isEmpty()) throw new Fail("Your cart is empty");
            Order ord = placeOrder(c, lines(c.email), cartCoupons.remove(c.email), now());
            carts.remove(c.email);
            return o("order_id", ord.id, "dealerfinancialcode", ord.dealerFinancialCode, "dealerbillcode", ord.dealerBillCode, "grand_total", m(ord.grandTotal()));
        case "buynow":
            return buyNow(d.getJSONObject("customer"));
        case "GetGatewayDetails":
            return gateway(str(d, "order_id"));
        case "Orderhistory": // newest first, pages from 1
            List<Order> mine = new ArrayList<>();
            for (Order x : orders.values()) if (x.email.equals(email)) mine.add(0, x);
            int pg = Math.max(1, d.optInt("page", 1));
            for (int i = (pg - 1) * ORDER_PAGE_SIZE; i < Math.min(mine.size(), pg * ORDER_PAGE_SIZE); i++) a.put(orderJson(mine.get(i)));
            return a;
        case "orderdetailbyparent":
            return a.put(subOrderJson(order(email, str(d, "parent_order_id"))));
        case "customerOrderItemDetail":
            return itemDetail(order(email, str(d, "order_id")), str(d, "item_id"));
        case "OrderShipments":
            for (Shipment sh : order(email, str(d, "order_id")).shipments) {
                JSONArray items = new JSONArray();
                for (Item i : sh.items) items.put(o("id", i.id, "name", i.product.name, "sku", i.product.sku, "qty", "" + i.qty, "price", m(i.price)));
                a.put(o("id", sh.id, "Shipment_no", "SHP" + sh.id, "details", new JSONArray().put(o("awb", sh.awb, "name", sh.courier)), "items", items));
            }
            if (a.length() == 0) throw new Fail("No shipment found for this order");
            return a;
        case "ShipmentDetails":
            for (Order x : orders.values())
                for (Shipment sh : x.shipments)
                    if (sh.awb.equals(str(d, "awb_no")) && !sh.events.isEmpty()) return o("current", sh.events.get(sh.events.size() - 1), "lifecycle", new JSONArray(sh.events));
            throw new Fail("No tracking information for this AWB");
        case "cancelOrder":
            return cancel(email, d);
        case "getnotifications": // reading them clears the notification counter
            for (Notification n : notices(email)) {
                a.put(o("notification_id", n.id, "notification_title", n.title, "notification_desc", n.desc, "notification_creationdate", fmt(n.time),
                        "notification_expiry_date", fmt(n.expiry), "notification_days_elapsed", "" + (now() - n.time) / DAY, "notification_type", n.type));
                n.readBy.add(email);
            }
            return a;
        case "getCounters":
            int unread = 0;
            for (Notification n : notices(email)) if (!n.readBy.contains(email)) unread++;
            return o("cart_count", "" + lines(email).size(), "notification_count", "" + unread);
        default:
            throw new Fail("Unknown service " + name);
        }
    }

    static String key(String email) { return email.trim().toLowerCase(Locale.ROOT); }

    static String str(JSONObject d, String k) { return d.optString(k).trim(); }

    String next() { return String.valueOf(++seq); }

    public Customer newCustomer(String email, String first, String last, String mobile) {
        Customer c = new Customer();
        c.id = next(); c.email = email; c.firstname = first; c.lastname = last; c.mobile = mobile;
        customers.put(key(email), c);
        return c;
    }

    Customer byMobile(String mobile) {
        for (Customer c : customers.values()) if (!c.mobile.isEmpty() && c.mobile.equals(mobile)) return c;
        return null;
    }

    Customer cust(JSONObject d) {
        if (!customers.containsKey(key(d.optString("email")))) throw new Fail("Customer not found");
        return customers.get(key(d.optString("email")));
    }

    public static JSONObject customerJson(Customer c) throws Exception {
        return o("entity_id", c.id, "firstname", c.firstname, "lastname", c.lastname, "email", c.email, "mobile", c.mobile, "fb_id", c.fbId, "g_id", c.gId, "dob", c.dob);
    }

    String abs(String url) { return url.isEmpty() ? "" : base + url; }

    String img(Product p, int n) { return base + "media/" + p.sku.toLowerCase(Locale.ROOT) + "-" + n + ".png"; }

    Product need(String skuOrId) {
        for (Product p : products.values()) if (p.sku.equalsIgnoreCase(skuOrId) || p.id.equals(skuOrId)) return p;
        throw new Fail("Product not found");
    }

    Set<String> wishlist(String email) {
        if (!wishlists.containsKey(email)) wishlists.put(email, new LinkedHashSet<String>());
        return wishlists.get(email);
    }

    String inWish(String email, Product p) { return wishlist(email).contains(p.sku) ? "1" : "0"; }

    double[] rating(String sku) {
        double sum = 0, n = 0;
        for (Review r : reviews) if (r.sku.equals(sku)) { sum += r.star; n++; }
        return new double[]{n == 0 ? 0 : sum / n, n};
    }

    List<Product> inCategory(String catId) throws Exception {
        if (!catId.isEmpty() && !categories.containsKey(catId)) throw new Fail("Category not found");
        Deque<Category> todo = new ArrayDeque<>(catId.isEmpty() ? categories.values() : Collections.singleton(categories.get(catId)));
        Set<String> ids = new HashSet<>();
        while (!todo.isEmpty()) { Category k = todo.pop(); ids.add(k.id); todo.addAll(k.children); }
        List<Product> out = new ArrayList<>();
        for (Product p : products.values()) if (ids.contains(p.seed.getString("cat"))) out.add(p);
        return out;
    }

    List<Product> variants(Product p) throws Exception {
        List<Product> out = new ArrayList<>();
        JSONArray v = p.seed.optJSONArray("variants");
        for (int i = 0; v != null && i < v.length(); i++) out.add(need(v.getString(i)));
        return out;
    }

    JSONObject categoryJson(Category k) throws Exception {
        JSONObject o = o("id", k.id, "name", k.name, "image", base + "media/cat-" + k.id + ".png");
        for (Category ch : k.children) o.append("categories", categoryJson(ch));
        return o;
    }

    JSONObject mini(Product p, String email) throws Exception {
        double[] r = rating(p.sku);
        return o("entity_id", p.id, "sku", p.sku, "name", p.name, "image_url", img(p, 1), "rating", "" + Math.round(r[0]), "review", "" + (int) r[1],
                "inwishlist", inWish(email, p), "price_display", disp(p.price), "final_price", m(p.finalPrice), "final_price_display", disp(p.finalPrice),
                "description", p.seed.getString("desc"));
    }

    JSONObject variantJson(Product v) throws Exception {
        return o("id", v.id, "name", v.name, "sku", v.sku, "image", img(v, 1), "price_display", disp(v.finalPrice));
    }

    /** Sections refer to skus (type "product") or category ids; other types list each category's products as "child". */
    JSONObject home(String email) throws Exception {
        JSONObject h = seed.getJSONObject("home"), out = new JSONObject();
        for (JSONObject s : list(h.getJSONArray("sections"))) {
            JSONArray data = new JSONArray(), refs = s.getJSONArray("refs");
            String type = s.getString("type");
            for (int k = 0; k < refs.length(); k++) {
                Category cat = categories.get(refs.getString(k));
                JSONObject o = type.equals("product") ? mini(need(refs.getString(k)), email) : o("name", cat.name, "image", base + "media/cat-" + cat.id + ".png", "entity_id", cat.id);
                if (!type.matches("product|category")) o.put("child", new JSONArray());
                for (Product p : o.has("child") ? inCategory(cat.id) : new ArrayList<Product>()) o.append("child", mini(p, email));
                data.put(o);
            }
            out.append("category", o("type", type, "data", data, "category_name", s.getString("category_name")));
        }
        for (JSONObject b : list(h.getJSONArray("banners")))
            out.append("bannerimage", o("image", abs(b.getString("image")), "id", b.getString("id"), "_description", b.getString("_description"), "link", abs(b.getString("link"))));
        return out;
    }

    /** filter: {code: "v1,v2"} on product attributes; sortby name|price, order asc|desc; 0-based page. */
    JSONObject listing(JSONObject d, String email) throws Exception {
        List<Product> list = inCategory(str(d, "category_id"));
        JSONObject filter = d.opt("filter") instanceof JSONObject ? d.getJSONObject("filter") : new JSONObject(d.optString("filter", "{}").isEmpty() ? "{}" : d.optString("filter", "{}"));
        for (Iterator<String> it = filter.keys(); it.hasNext(); ) {
            String code = it.next();
            List<String> wanted = Arrays.asList(filter.getString(code).trim().split("\\s*,\\s*"));
            for (Iterator<Product> pi = list.iterator(); !str(filter, code).isEmpty() && pi.hasNext(); )
                if (!wanted.contains(pi.next().seed.getJSONObject("attrs").optString(code))) pi.remove();
        }
        final boolean byPrice = "price".equals(str(d, "sortby"));
        if (!str(d, "sortby").isEmpty()) list.sort(new Comparator<Product>() {
            public int compare(Product a, Product b) { return byPrice ? Double.compare(a.finalPrice, b.finalPrice) : a.name.compareToIgnoreCase(b.name); }
        });
        if ("desc".equalsIgnoreCase(str(d, "order"))) Collections.reverse(list);
        return page(list, d, email, "total_pages");
    }

    JSONObject page(List<Product> list, JSONObject d, String email, String totalKey) throws Exception {
        int pg = Math.max(0, d.optInt("page", 0));
        JSONArray a = new JSONArray();
        for (int i = pg * PAGE_SIZE; i < Math.min(list.size(), (pg + 1) * PAGE_SIZE); i++) a.put(mini(list.get(i), email));
        return o(totalKey, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE, "products", a);
    }

    JSONObject filters(String catId) throws Exception {
        JSONObject defs = seed.getJSONObject("filters"), out = o("filters", new JSONArray());
        for (Iterator<String> it = defs.keys(); it.hasNext(); ) {
            String code = it.next();
            TreeSet<String> vals = new TreeSet<>();
            for (Product p : inCategory(catId)) if (p.seed.getJSONObject("attrs").has(code)) vals.add(p.seed.getJSONObject("attrs").getString(code));
            JSONArray va = new JSONArray();
            for (String v : vals) va.put(o("label", v, "value", v));
            if (!vals.isEmpty()) out.append("filters", o("name", defs.getString(code), "code", code, "value", va));
        }
        return out;
    }

    JSONObject detail(Product p, String email) throws Exception {
        JSONObject s = p.seed, sp = s.getJSONObject("spec");
        JSONArray images = new JSONArray(), gallery = new JSONArray(), vars = new JSONArray(), spec = new JSONArray();
        for (int i = 1; i <= s.getInt("images"); i++) {
            images.put(o("image", img(p, i), "thumb", img(p, i).replace(".png", "-thumb.png")));
            gallery.put(img(p, i));
        }
        for (Product v : variants(p)) vars.put(variantJson(v));
        for (Iterator<String> it = sp.keys(); it.hasNext(); ) {
            String group = it.next();
            JSONArray items = new JSONArray();
            for (Iterator<String> hi = sp.getJSONObject(group).keys(); hi.hasNext(); ) {
                String h = hi.next();
                items.put(o("image", "", "header", group, "heading", h, "description", sp.getJSONObject(group).getString(h)));
            }
            spec.put(o("key", group, "value", o("type", group.equals("Quick Features") ? "text" : "table", "items", items)));
        }
        spec.put(o("key", "Gallery", "value", o("type", "image", "items", gallery)));
        JSONArray govt = new JSONArray(seed.getJSONArray("govt_directive").toString()).put(o("key", "MRP (incl. of all taxes)", "value", disp(p.price)));
        double ship = shipping(p.finalPrice, false);
        return o("id", p.id, "sku", p.sku, "name", p.name, "type", vars.length() > 0 ? "configurable" : "simple", "rating", String.format(Locale.US, "%.1f", rating(p.sku)[0]),
                "review", "" + (int) rating(p.sku)[1], "status", p.stock > 0 ? "In Stock" : "Out of Stock", "description", s.getString("desc"), "price_display", disp(p.price),
                "discounted_price", m(p.finalPrice), "discounted_price_display", disp(p.finalPrice), "stock", "" + p.stock, "saving_amount", disp(p.price - p.finalPrice),
                "shipping", ship == 0 ? "Free delivery" : "Delivery charge " + disp(ship), "color", s.getJSONObject("attrs").has("color"), "image", images,
                "category", new JSONArray().put(categories.get(s.getString("cat")).name), "variant", vars, "specification", spec.toString(),
                "youtube", abs(s.optString("youtube")), "product_brochure", abs(s.optString("brochure")), "inwishlist", inWish(email, p),
                "name_of_comm", s.getString("comm"), "govt_directive", govt);
    }

    String serviceability(JSONObject d) throws Exception {
        JSONObject p = seed.getJSONObject("pincodes").optJSONObject(str(d, "pincode"));
        if (p == null) throw new Fail("We do not deliver to pincode " + str(d, "pincode") + " yet");
        if (!p.getBoolean("serviceable")) throw new Fail("Sorry, we do not deliver to " + p.getString("city") + " yet");
        for (JSONObject x : list(d.optJSONArray("qty_check"))) checkStock(need(str(x, "sku")), qty(x));
        return "Delivery to " + p.getString("city") + ", " + p.getString("state") + " in " + p.getInt("days") + " days";
    }

    void addReview(Customer c, String sku, String title, String detail, double star, long time) {
        Review r = new Review();
        r.sku = sku; r.name = (c.firstname + " " + c.lastname).trim(); r.title = title; r.detail = detail; r.star = star; r.time = time;
        reviews.add(0, r);
    }

    /** Stars are kept as given; each review's is sent rounded (the app uses parseInt), the average to one place. */
    JSONObject reviewsJson(String sku) throws Exception {
        int[] counts = new int[6];
        JSONArray a = new JSONArray();
        for (Review r : reviews)
            if (r.sku.equals(sku)) {
                counts[(int) Math.round(r.star)]++;
                a.put(o("name", r.name, "percent", "" + Math.round(r.star * 20), "star", "" + Math.round(r.star), "title", r.title, "detail", r.detail, "created_date", fmt(r.time)));
            }
        double avg = rating(sku)[0];
        JSONObject average = o("avg_percent", "" + Math.round(avg * 20), "avg_star", String.format(Locale.US, "%.1f", avg));
        for (int i = 1; i <= 5; i++) average.put(i + "_star", "" + counts[i]);
        return o("average", average, "review", a);
    }

    List<CartLine> lines(String email) {
        if (!carts.containsKey(email)) carts.put(email, new ArrayList<CartLine>());
        return carts.get(email);
    }

    CartLine line(Product p, int qty) {
        CartLine l = new CartLine();
        l.id = next(); l.product = p; l.qty = qty;
        return l;
    }

    CartLine lineOf(String email, Product p) {
        for (CartLine l : lines(email)) if (l.product == p) return l;
        return null;
    }

    static int qty(JSONObject x) {
        try { return Integer.parseInt(x.optString("qty", "1").trim()); } catch (NumberFormatException e) { throw new Fail("Invalid quantity"); }
    }

    static void checkStock(Product p, int qty) {
        if (qty < 1) throw new Fail("Invalid quantity");
        if (p.stock < qty) throw new Fail(p.stock == 0 ? p.name + " is out of stock" : "Only " + p.stock + " of " + p.name + " available");
    }

    boolean removeLine(String email, String id) {
        boolean removed = lines(email).removeIf(l -> l.id.equals(id));
        if (lines(email).isEmpty()) cartCoupons.remove(email);
        return removed;
    }

    String addCart(String email, JSONArray items) throws Exception {
        Map<Product, Integer> add = new LinkedHashMap<>();
        for (JSONObject x : list(items)) add.merge(need(str(x, "sku")), qty(x), Integer::sum);
        if (add.isEmpty()) throw new Fail("No products given");
        for (Map.Entry<Product, Integer> e : add.entrySet()) checkStock(e.getKey(), e.getValue() + (lineOf(email, e.getKey()) == null ? 0 : lineOf(email, e.getKey()).qty));
        for (Map.Entry<Product, Integer> e : add.entrySet())
            if (lineOf(email, e.getKey()) == null) lines(email).add(line(e.getKey(), e.getValue())); else lineOf(email, e.getKey()).qty += e.getValue();
        return "Added to your cart";
    }

    /** Sets each listed line's qty (0 removes it). */
    Object updateCart(String email, JSONArray items) throws Exception {
        Map<CartLine, Integer> set = new LinkedHashMap<>();
        for (JSONObject x : list(items)) {
            CartLine l = lineOf(email, need(str(x, "sku")));
            if (l == null) throw new Fail("Item not found in your cart");
            if (qty(x) != 0) checkStock(l.product, qty(x));
            set.put(l, qty(x));
        }
        for (Map.Entry<CartLine, Integer> e : set.entrySet())
            if (e.getValue() > 0) e.getKey().qty = e.getValue(); else removeLine(email, e.getKey().id);
        return cartJson(email, false);
    }

    static double subtotal(List<CartLine> lines) {
        double s = 0;
        for (CartLine l : lines) s += l.product.finalPrice * l.qty;
        return s;
    }

    double discount(String code, double sub) throws Exception {
        JSONObject cp = code == null ? null : seed.getJSONObject("coupons").getJSONObject(code);
        if (cp == null || sub < cp.getDouble("min")) return 0;
        return Math.round(100 * ("percent".equals(cp.getString("type")) ? sub * cp.getDouble("value") / 100 : Math.min(sub, cp.getDouble("value")))) / 100.0;
    }

    double shipping(double amount, boolean empty) throws Exception {
        JSONObject s = seed.getJSONObject("shipping");
        return empty || amount >= s.getDouble("free_above") ? 0 : s.getDouble("charge");
    }

    Object cartJson(String email, boolean emptyAsString) throws Exception {
        List<CartLine> lines = lines(email);
        if (lines.isEmpty() && emptyAsString) return "";
        String code = cartCoupons.get(email);
        double sub = subtotal(lines), disc = discount(code, sub), ship = shipping(sub - disc, lines.isEmpty());
        JSONObject o = o("shipping", m(ship), "subTotal", m(sub), "grandTotal", m(sub - disc + ship), "Product", new JSONArray(), "discount", disc);
        for (CartLine l : lines)
            o.append("Product", o("cart_id", l.id, "prd_id", l.product.id, "name", l.product.name, "sku", l.product.sku, "image", img(l.product, 1), "qty", "" + l.qty,
                    "price", m(l.product.finalPrice), "prd_subtotal", m(l.product.finalPrice * l.qty)));
        return code == null ? o : o.put("coupon_desc", new JSONArray().put(o("desc", seed.getJSONObject("coupons").getJSONObject(code).getString("desc"), "code", code)));
    }

    /** Creates (a == null) or updates from ADDRESS_WRITE; a default set here is taken off the owner's other addresses. */
    void writeAddress(Address a, String email, JSONObject d) throws Exception {
        if (a == null) {
            a = new Address();
            a.id = next(); a.email = email;
            addresses.put(a.id, a);
        }
        a.firstname = str(d, "firstname"); a.lastname = str(d, "lastname"); a.address1 = str(d, "address1"); a.address2 = str(d, "address2");
        a.region = str(d, "region"); a.postcode = str(d, "postcode"); a.city = str(d, "city"); a.telephone = str(d, "telephone");
        for (JSONObject k : list(countries)) if (k.getString("id").equals(str(d, "countryId")) || k.getString("name").equalsIgnoreCase(str(d, "countryId"))) a.country = k.getString("name");
        a.billing = d.has("IsDefaultBilling") ? "1".equals(str(d, "IsDefaultBilling")) : a.billing;
        a.shipping = d.has("IsDefaultShipping") ? "1".equals(str(d, "IsDefaultShipping")) : a.shipping;
        for (Address x : addresses.values())
            if (x != a && x.email.equals(email)) { x.billing &= !a.billing; x.shipping &= !a.shipping; }
    }

    /** country_id carries the country name (the app shows it and matches it against the names). */
    static JSONObject addressJson(Address a) throws Exception {
        return o("address_id", a.id, "firstname", a.firstname, "lastname", a.lastname, "address1", a.address1, "address2", a.address2, "country_id", a.country,
                "region", a.region, "postcode", a.postcode, "city", a.city, "telephone", a.telephone, "deafult_billing", a.billing ? "1" : "0", "deafult_shipping", a.shipping ? "1" : "0");
    }

    Address defaultAddress(String email, boolean billing) throws Exception {
        Address c = new Address();
        for (Address a : addresses.values())
            if (a.email.equals(email) && (billing ? a.billing : a.shipping)) {
                for (java.lang.reflect.Field f : Address.class.getFields()) f.set(c, f.get(a));
                return c;
            }
        return null;
    }

    Order placeOrder(Customer c, List<CartLine> lines, String coupon, long time) throws Exception {
        Order o = new Order();
        o.shippingAddress = defaultAddress(c.email, false);
        if (defaultAddress(c.email, true) == null || o.shippingAddress == null) throw new Fail("Please choose a billing and a shipping address");
        for (CartLine l : lines) checkStock(l.product, l.qty);
        o.id = next(); o.email = c.email; o.time = time; o.coupon = coupon;
        for (CartLine l : lines) {
            Item i = new Item();
            i.id = next(); i.product = l.product; i.qty = l.qty; i.price = l.product.finalPrice;
            i.lifecycle.add(event(PROCESSING, "Order placed", time));
            l.product.stock -= l.qty;
            o.items.add(i);
        }
        o.subtotal = subtotal(lines); o.discount = discount(coupon, o.subtotal); o.shipping = shipping(o.subtotal - o.discount, false);
        o.dealerFinancialCode = seed.getJSONObject("gateway").getString("dealer_financial_code"); o.dealerBillCode = "DB-" + o.id;
        orders.put(o.id, o);
        notice(c.email, "Order placed", "Your order " + o.id + " of " + disp(o.grandTotal()) + " has been placed.", "order", time);
        return o;
    }

    /** A pending one-item order ("sku" may hold the id; the cart is left alone), in the shape of Pojo/Cart/BuyNow. */
    JSONObject buyNow(JSONObject in) throws Exception {
        Product p = need(str(in, "sku"));
        Order o = placeOrder(cust(in), Collections.singletonList(line(p, qty(in))), null, now());
        Item i = o.items.get(0);
        return o("Product", new JSONArray().put(o("cart_id", i.id, "prd_id", p.id, "name", p.name, "sku", p.sku, "image", img(p, 1), "qty", "" + i.qty,
                        "price", m(i.price), "prd_subtotal", m(o.subtotal))), "order_id", o.id, "totalItems", "1", "totalQuantity", "" + i.qty, "promotion", "",
                "discount", m(o.discount), "subTotal", m(o.subtotal), "grandTotal", m(o.grandTotal()), "coupon_desc", "",
                "dealerfinancialcode", o.dealerFinancialCode, "dealerbillcode", o.dealerBillCode);
    }

    Order order(String email, String id) {
        if (!orders.containsKey(id) || !orders.get(id).email.equals(email)) throw new Fail("Order not found");
        return orders.get(id);
    }

    static JSONObject event(String status, String message, long time) throws Exception { return o("status", status, "message", message, "date", fmt(time)); }

    JSONObject orderJson(Order o) throws Exception {
        JSONArray items = new JSONArray();
        for (Item i : o.items) {
            JSONArray lc = new JSONArray();
            for (JSONObject e : i.lifecycle) lc.put(o("status", e.getString("status"), "qty", "" + i.qty));
            items.put(o("id", i.id, "sku", i.product.sku, "name", i.product.name, "status", i.status, "qty", "" + i.qty, "price", m(i.price), "image", img(i.product, 1), "lifecycle", lc));
        }
        return o("order_id", o.id, "order_no", "ORD" + o.id, "created_at", fmt(o.time), "no_of_items", "" + o.items.size(), "status", o.status,
                "is_shipment", o.shipments.isEmpty() ? "0" : "1", "grand_total", m(o.grandTotal()), "items", items);
    }

    /** The order as its one sub-order; "state" is the payment state (pending, failed, paid). */
    JSONObject subOrderJson(Order o) throws Exception {
        JSONObject pin = seed.getJSONObject("pincodes").optJSONObject(o.shippingAddress.postcode);
        String eta = "" + (pin == null ? 7 : pin.getInt("days")); // the app shows "<eta> days"
        JSONArray items = new JSONArray();
        for (Item i : o.items)
            items.put(o("item_id", i.id, "product_id", i.product.id, "product_sku", i.product.sku, "product_price", m(i.price), "product_qty", "" + i.qty,
                    "product_name", i.product.name, "category_name", categories.get(i.product.seed.getString("cat")).name, "estimed_delivery", eta,
                    "status", i.status, "state", i.status, "product_images", img(i.product, 1)));
        return o("order_id", o.id, "grand_total", m(o.grandTotal()), "status", o.status, "state", o.payment, "order_no", "ORD" + o.id, "subtotal", m(o.subtotal),
                "discount_amount", m(o.discount), "shipping_amount", m(o.shipping), "tax_amount", m(0), "order_detail", items);
    }

    /** The order with the asked item first in order_items (the app shows the first). */
    JSONObject itemDetail(Order o, String itemId) throws Exception {
        List<Item> list = new ArrayList<>(o.items);
        for (Item i : o.items) if (i.id.equals(itemId)) { list.remove(i); list.add(0, i); }
        if (!list.get(0).id.equals(itemId)) throw new Fail("Item not found in this order");
        Address s = o.shippingAddress;
        JSONArray items = new JSONArray();
        for (Item i : list) {
            JSONArray imgs = new JSONArray(), awb = new JSONArray();
            for (int k = 1; k <= i.product.seed.getInt("images"); k++) imgs.put(img(i.product, k));
            for (Shipment sh : o.shipments) if (sh.items.contains(i)) awb.put(o("awb", sh.awb, "title", sh.courier));
            items.put(o("item_id", i.id, "product_id", i.product.id, "product_sku", i.product.sku, "product_price", m(i.price), "product_name", i.product.name,
                    "category_name", categories.get(i.product.seed.getString("cat")).name, "status", new JSONArray(i.lifecycle), "product_images", imgs, "awb", awb));
        }
        return o("order_no", "ORD" + o.id, "status", list.get(0).status, "grand_total", m(o.grandTotal()), "subtotal", m(o.subtotal), "discount", m(o.discount),
                "shipping", m(o.shipping), "address", o("firstname", s.firstname, "lastname", s.lastname, "address1", s.address1, "address2", s.address2,
                        "country", s.country, "state", s.region, "pincode", s.postcode, "city", s.city, "telephone", s.telephone), "order_items", items);
    }

    /** One item (item_id) or every Processing item of the order; only Processing items can go. */
    String cancel(String email, JSONObject d) throws Exception {
        Order o = order(email, d.has("sub_order_id") ? str(d, "sub_order_id") : str(d, "parent_order_id"));
        String itemId = str(d, "item_id"), msg = "Order " + o.id + " has been cancelled";
        List<Item> which = new ArrayList<>();
        for (Item i : o.items) if (itemId.isEmpty() ? PROCESSING.equals(i.status) : i.id.equals(itemId)) which.add(i);
        if (which.isEmpty() || !PROCESSING.equals(which.get(0).status)) throw new Fail(which.isEmpty() && !itemId.isEmpty() ? "Item not found in this order" : "This can no longer be cancelled");
        for (Item i : which) {
            i.status = "Cancelled";
            i.lifecycle.add(event(i.status, str(d, "comment").isEmpty() ? "Cancelled by customer" : str(d, "comment"), now()));
            i.product.stock += i.qty;
            msg = itemId.isEmpty() ? msg : i.product.name + " of order " + o.id + " has been cancelled";
        }
        o.subtotal = 0;
        for (Item i : o.items) if (!i.status.equals("Cancelled")) o.subtotal += i.price * i.qty;
        o.discount = discount(o.coupon, o.subtotal);
        if (o.subtotal == 0) { o.shipping = 0; o.status = "Cancelled"; }
        notice(email, "Cancellation", msg, "order", now());
        return msg;
    }

    Notification notice(String email, String title, String desc, String type, long time) {
        Notification n = new Notification();
        n.id = next(); n.email = email; n.title = title; n.desc = desc; n.type = type; n.time = time; n.expiry = time + 30 * DAY;
        notifications.add(n);
        return n;
    }

    List<Notification> notices(String email) {
        List<Notification> l = new ArrayList<>();
        for (Notification n : notifications) if ((n.email == null || n.email.equals(email)) && n.expiry > now()) l.add(n);
        l.sort((x, y) -> Long.compare(y.time, x.time));
        return l;
    }

    /** For a known order the "payu" block carries the PayU request hash (hash_key), which the app sends as is. */
    JSONObject gateway(String orderId) throws Exception {
        JSONObject g = seed.getJSONObject("gateway"), payu = new JSONObject(g.getJSONObject("payu").toString()), citrus = new JSONObject(g.getJSONObject("citrus").toString());
        String salt = (String) payu.remove("salt"), hash = "";
        if (!orderId.isEmpty()) {
            if (!orders.containsKey(orderId)) throw new Fail("Order not found");
            Order o = orders.get(orderId);
            Customer c = customers.get(key(o.email));
            hash = sha512(payu.getString("key") + "|" + o.id + "|" + m(o.grandTotal()) + "|Product Information|" + c.firstname + "|" + c.email + "|"
                    + o.dealerFinancialCode + "|" + o.dealerBillCode + "|||mobile||||||" + salt);
        }
        for (JSONObject b : new JSONObject[]{payu, citrus})
            b.put("surl", base + "payment/success").put("furl", base + "payment/failure").put("curl", base + "payment/cancel").put("base_url", base + (b == payu ? "gateway/payu" : "gateway/citrus/"));
        return o("payu", payu.put("access_key", salt).put("hash_key", hash), "citrus", citrus,
                "payumoney", o("key", payu.getString("key"), "salt", salt, "surl", payu.getString("surl"), "furl", payu.getString("furl"), "base_url", payu.getString("base_url")));
    }

    /** PayU's hosted page: never takes money; sends the browser to furl with a failed PayU response. */
    void payu(HttpExchange ex, Map<String, String> f) throws Exception {
        // PayU posts its response to furl as an HTML form. This stub instead sends the fields as
        // the query of a 303 redirect, which the browser follows with a GET. It also never checks
        // the request hash against the salt, as PayU does before showing its page.
        Map<String, String> r = new LinkedHashMap<>();
        // The hash field is copied back from the request unchanged. A PayU response instead
        // carries its own reverse hash, computed over the response fields and the salt.
        for (String k : ("mihpayid mode status unmappedstatus key txnid amount addedon productinfo firstname lastname address1 address2 city state country zipcode email"
                + " phone udf1 udf2 udf3 udf4 udf5 udf6 udf7 udf8 udf9 udf10 hash field1 field2 field3 field4 field5 field6 field7 field8 field9 PG_TYPE bank_ref_num"
                + " bankcode error error_Message name_on_card cardnum amount_split payuMoneyId discount net_amount_debit").split(" "))
            r.put(k, f.getOrDefault(k, ""));
        r.put("mihpayid", next()); r.put("mode", "CC"); r.put("status", "failure"); r.put("unmappedstatus", "failed"); r.put("addedon", fmt(now()));
        r.put("PG_TYPE", "CC-PG"); r.put("bankcode", "CC"); r.put("error", "E308"); r.put("error_Message", "Transaction declined by the bank"); r.put("net_amount_debit", "0");
        redirect(ex, f.getOrDefault("furl", base + "payment/failure"), r);
    }

    /** Citrus's hosted page: never takes money; sends the browser to returnUrl with TxStatus=FAIL. */
    void citrus(HttpExchange ex, Map<String, String> f) throws Exception {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("TxId", f.getOrDefault("merchantTxnId", "")); r.put("TxRefNo", next()); r.put("TxStatus", "FAIL"); r.put("TxMsg", "Transaction declined by the bank");
        r.put("pgRespCode", "1"); r.put("amount", f.getOrDefault("orderAmount", ""));
        for (String k : "currency firstName lastName email".split(" ")) r.put(k, f.getOrDefault(k, ""));
        redirect(ex, f.getOrDefault("returnUrl", base + "payment/failure"), r);
    }

    /** The shop's return page (surl, furl, curl, Citrus returnUrl): records the verdict on the order, answers {status, message}. */
    JSONObject paymentReturn(Map<String, String> f) throws Exception {
        Order o = null;
        for (String k : "txnid udf1 TxId".split(" ")) if (o == null && f.containsKey(k)) o = orders.get(f.get(k));
        if (o == null) return o("status", "0", "message", "Payment not recorded: unknown order");
        boolean paid = "success".equalsIgnoreCase(f.get("status")) || "SUCCESS".equalsIgnoreCase(f.get("TxStatus"));
        o.payment = paid ? "paid" : "failed";
        String why = f.containsKey("error_Message") ? f.get("error_Message") : f.containsKey("TxMsg") ? f.get("TxMsg") : "cancelled";
        return o("status", paid ? "1" : "0", "message", paid ? "Payment received for order " + o.id : "Payment failed for order " + o.id + ": " + why);
    }

    /** Service portal: customers whose mobile or billing telephone matches, from their default billing address. */
    JSONObject portal(Map<String, String> f) throws Exception {
        JSONArray acc = new JSONArray();
        String mobile = String.valueOf(f.get("strPhoneNumber")).trim();
        for (Customer c : customers.values()) {
            Address b = defaultAddress(c.email, true);
            if (b != null && "GETCUSTOMERINFORMATIONBYMOBILE".equals(f.get("Method Name")) && (mobile.equals(c.mobile) || mobile.equals(b.telephone)))
                acc.put(o("Address", b.address1 + (b.address2.isEmpty() ? "" : ", " + b.address2), "City", b.city, "First Name", b.firstname,
                        "Last Name", b.lastname, "Pincode", b.postcode, "State", b.region, "Email", c.email));
        }
        return o("Status", new JSONArray().put(o("Message", acc.length() > 0 ? "1" : "0")), "Account", acc);
    }

    /** Place details from the seed's place table: each key is a component type, each value "long[|short]". */
    JSONObject place(String id) throws Exception {
        // Unlike the Places Details API, this stub never reads the key parameter, so any key is
        // accepted. A known id answers only place_id and address_components, without the
        // formatted_address, geometry and other result fields the API sends.
        JSONObject p = seed.getJSONObject("places").optJSONObject(id), r = o("place_id", id);
        if (p == null) return o("status", "NOT_FOUND");
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String type = it.next();
            String[] v = (p.getString(type) + "|" + p.getString(type)).split("\\|");
            // A postal_code component gets the types [postal_code, postal_code] in this stub,
            // where the API lists [postal_code]. Every other type gets political added, which the
            // API does not do for types such as street_number.
            r.append("address_components", o("long_name", v[0], "short_name", v[1], "types", new JSONArray().put(type).put(type.equals("postal_code") ? "postal_code" : "political")));
        }
        return o("status", "OK", "result", r);
    }

    void page(HttpExchange ex, String name) throws Exception {
        String title = seed.getJSONObject("pages").optString(name, null);
        send(ex, title == null ? 404 : 200, HTML, "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + title + " of the shop.</p></body></html>");
    }

    void media(HttpExchange ex, String file) throws Exception {
        if (file.endsWith(".png")) send(ex, 200, "image/png", png(0x404040 | (file.hashCode() & 0xBFBFBF)));
        else send(ex, file.endsWith(".pdf") ? 200 : 404, "application/pdf", "%PDF-1.4\n% Placeholder brochure\n%%EOF\n");
    }

    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int i = 0; i < 120 * 361; i++) raw.write(i % 361 == 0 ? 0 : rgb >> (8 * (2 - (i % 361 - 1) % 3)) & 255);
        DeflaterOutputStream dz = new DeflaterOutputStream(z);
        dz.write(raw.toByteArray());
        dz.close();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 120, 0, 0, 0, 120, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(b);
        o.writeInt(b.length);
        o.writeBytes(type);
        o.write(b);
        o.writeInt((int) crc.getValue());
    }

    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static String m(double v) { return String.format(Locale.US, "%.2f", v); }

    static String disp(double v) { return String.format(Locale.US, "\u20b9%,.0f", v); }

    /** Wall-clock time (new Date(), not System.currentTimeMillis(), which a Robolectric sandbox may fake). */
    static long now() { return new Date().getTime(); }

    static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t)); }

    static String sha512(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
