package com.quavito.oneloan.common.adress;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * A Gson-mapped region node; children holds the next level down, and field names must match the
 * JSON keys.
 */
public class Address {

    public int id;
    public String name;
    public List<Address> children;

    private static String readFile(String fileName, Context context) throws IOException {

        StringBuilder builder = new StringBuilder();

        BufferedReader reader = new BufferedReader(

                new InputStreamReader(context.getResources().getAssets().open(fileName))

        );

        String temp;

        // readLine drops line breaks, so the lines are joined. For JSON this is harmless because
        // newlines are only whitespace.
        while ((temp = reader.readLine()) != null){
            builder.append(temp);
        }

        reader.close();


        return  builder.toString();

    }

    /**
     * Gson returns null for an empty file, so callers must handle a null list.
     */
    public static List<Address> parseAddress(Context context) throws IOException {

        Gson gson = new Gson();

        String json =  readFile("region.txt", context);

        return gson.fromJson(json,new TypeToken<List<Address>>() {
        }.getType());

    }
}
