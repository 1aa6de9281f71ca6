/*
 * Builds the country rows from two resource arrays and shows them in a vertical list whose adapter
 * depends on the calling screen. Each row is a ContactItemModel with the country name as its name,
 * full name and title, the dial code as its phone, and the shared flag drawable.
 */
package com.prirara.voizcall.ui.activitites;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.model.ContactItemModel;
import com.prirara.voizcall.app.java.utility.widget.ContactItemInterface;
import com.prirara.voizcall.ui.adapters.CountryAdapter;
import com.prirara.voizcall.ui.adapters.CountryAdapterLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * The country picker. A tap on a country returns its "code", "name" and "flag". From the keypad
 * ("ScreenComingFrom" = "Keypad") the saved country is marked; from the login it is not.
 */
public class CountryListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        String[] names = getResources().getStringArray(R.array.countrylist_name);
        String[] codes = getResources().getStringArray(R.array.countrylist_code);
        List<ContactItemInterface> countries = new ArrayList<>();
        // Both arrays are read by the same index, so codes must have at least as many entries as
        // names, in the same order.
        for (int i = 0; i < names.length; i++) {
            ContactItemModel country = new ContactItemModel(names[i], names[i]);
            country.setTitle(names[i]);
            country.setPhone(codes[i]);
            // Every country gets the same flag drawable.
            country.setIcon(R.drawable.ic_flag);
            countries.add(country);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Any value other than "Keypad", including a missing extra, selects the login adapter.
        recyclerView.setAdapter("Keypad".equals(getIntent().getStringExtra("ScreenComingFrom"))
                ? new CountryAdapter(this, countries) : new CountryAdapterLogin(this, countries));
    }
}
