/*
 * Lists contacts in their natural sort order and shows an index header above the first row and
 * wherever the initial changes. Each row's checkbox gets a ContactCheckListener that adds or
 * removes that contact in FileCatalog. Unlike the file adapters, this one has no trailing
 * placeholder row, so its item count is exactly the contact count.
 */
package app.filetransfer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.share.model.ContactFileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter {
    public List<ContactFileInfo> contacts;

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView catalogText;
        public AppCompatCheckBox checkBox;
        public TextView titleText;
        public View dividerView;
        public ImageView photoImage;

        public ContactViewHolder(View itemView) {
            super(itemView);
            catalogText = itemView.findViewById(R.id.contact_catalog);
            titleText = itemView.findViewById(R.id.contact_title);
            photoImage = itemView.findViewById(R.id.contact_photo);
            checkBox = itemView.findViewById(R.id.contact_checkbox);
            dividerView = itemView.findViewById(R.id.line);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactHolder = (ContactViewHolder) holder;
        ContactFileInfo contactInfo = this.contacts.get(position);
        contactHolder.titleText.setText(contactInfo.getDisplayName());
        // The first row always shows "#" whatever its initial. For initials A, A, B the headers
        // are "#", hidden, "B".
        if (position == 0) {
            contactHolder.catalogText.setVisibility(View.VISIBLE);
            contactHolder.catalogText.setText("#");
        } else if (contactInfo.initial != this.contacts.get(position - 1).initial) {
            contactHolder.catalogText.setVisibility(View.VISIBLE);
            contactHolder.catalogText.setText("" + contactInfo.initial);
        } else {
            contactHolder.catalogText.setVisibility(View.GONE);
        }
        // The last contact hides its divider line.
        if (position == this.contacts.size() - 1) {
            contactHolder.dividerView.setVisibility(View.GONE);
        } else {
            contactHolder.dividerView.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind, so a reused row's box always acts on the contact
        // shown now.
        contactHolder.checkBox.setOnCheckedChangeListener(new ContactCheckListener(this, contactInfo));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_contact, viewGroup, false));
    }

    public ContactListAdapter(List<ContactFileInfo> contactInfos) {
        // Sorts a private copy, so the caller's list keeps its order.
        contacts = new ArrayList<>();
        this.contacts.addAll(contactInfos);
        Collections.sort(this.contacts);
    }

    @Override
    public int getItemCount() {
        return this.contacts.size();
    }
}
