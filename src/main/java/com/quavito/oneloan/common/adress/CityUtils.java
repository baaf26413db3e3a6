/*
 * Reads the region tree from assets once and answers level requests by posting lists to a handler.
 * The tree is cached in `provinces`. `find` searches it depth first, and `post` turns the nodes
 * into `RegionEntity` objects, adding the header first when one is asked for. Posting runs
 * synchronously on the caller's thread; only delivery goes through the handler.
 */
package com.quavito.oneloan.common.adress;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.oneloan.common.adress.entity.RegionEntity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Region lists from assets/region.txt (a tree of {id, name, children}). Each list is posted to
 * the handler: what 1 provinces, 2 cities, 3 districts, 4 townships, obj an ArrayList of
 * RegionEntity. District and township lists start with their parent region as a header entry.
 */
public class CityUtils {

    private static final String FILE = "region.txt";

    private final Context context;
    private final Handler handler;
    private List<Node> provinces;

    public CityUtils(Context context, Handler handler) {
        // Keeps the application context, so this object does not hold the activity.
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void initProvince() {
        post(1, null, provinces());
    }

    public void initCities(String provinceCode) {
        post(2, null, childrenOf(provinceCode));
    }

    public void initDistricts(String cityCode) {
        post(3, cityCode, childrenOf(cityCode));
    }

    public void initTown(String districtCode) {
        post(4, districtCode, childrenOf(districtCode));
    }

    private void post(int what, String headerCode, List<Node> nodes) {
        ArrayList<RegionEntity> list = new ArrayList<>();
        if (headerCode != null) {
            // The header is the parent region itself, found by its code; an unknown code gives a
            // header with an empty name.
            Node parent = find(provinces(), headerCode);
            list.add(new RegionEntity(headerCode, parent == null ? "" : parent.name));
        }
        for (Node node : nodes) {
            list.add(new RegionEntity(node.id, node.name));
        }
        handler.sendMessage(handler.obtainMessage(what, list));
    }

    private List<Node> childrenOf(String code) {
        Node node = find(provinces(), code);
        // An unknown code or a leaf gives an empty list, and the posted message then carries only
        // the header, if any.
        return node == null || node.children == null ? Collections.<Node>emptyList() : node.children;
    }

    /**
     * Depth-first search over all levels, returning the first node whose id matches; codes are
     * expected to be unique across the whole tree.
     */
    private static Node find(List<Node> nodes, String code) {
        if (nodes == null || code == null) {
            return null;
        }
        for (Node node : nodes) {
            if (code.equals(node.id)) {
                return node;
            }
            Node found = find(node.children, code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private List<Node> provinces() {
        // Loaded at most once. After a failed read or empty parse, the empty list is cached and
        // the file is not read again.
        if (provinces == null) {
            try {
                Reader reader = new InputStreamReader(context.getAssets().open(FILE), "UTF-8");
                try {
                    provinces = new Gson().fromJson(reader, new TypeToken<List<Node>>() {
                    }.getType());
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (provinces == null) {
                provinces = Collections.emptyList();
            }
        }
        return provinces;
    }

    /**
     * Gson fills these fields by name from the JSON keys id, name and children; `children` is null
     * for a leaf.
     */
    private static class Node {
        String id;
        String name;
        List<Node> children;
    }
}
