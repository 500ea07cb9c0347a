/*
 * A links tab that copies a book's links into editable proxies and writes edited proxies back as a
 * new list. Collectibles that are not books yield no proxies and are left unchanged on save. URL
 * metadata searches are built from the given base parameters and the URL.
 */
package com.renvinia.android.edit;

import androidx.annotation.NonNull;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Link;
import com.renvinia.android.search.CoreSearchParameters;
import com.renvinia.android.search.CoreSearchParametersBase;
import com.renvinia.android.search.CoreSearchParametersUrlMetaData;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EditLinksFragment extends EditLinksBaseFragment {

	@Override
	@NonNull
	public List<LinkProxy> getLinkProxiesFor(@NonNull Collectible collectible) {
		Book book = collectible instanceof Book ? (Book)collectible : null;
		if (book == null) {
			return CollectionsKt.emptyList();
		}

		@NonNull List<LinkProxy> linkProxies = new ArrayList<>();
		for (Link link : book.getLinks()) {
			// Null URLs or descriptions become empty strings, so every proxy holds non-null text.
			linkProxies.add(new LinkProxy(
					link.getUrl() != null ? link.getUrl() : "",
					link.getDescription() != null ? link.getDescription() : ""
			));
		}
		return linkProxies;
	}

	@Override
	public void saveTo(@NonNull Collectible collectible, @NonNull List<LinkProxy> linkProxies) {
		Book book = collectible instanceof Book ? (Book)collectible : null;
		if (book == null) {
			return;
		}

		List<Link> links = new ArrayList<>();
		int linkOrder = 0;
		for (LinkProxy linkProxy : linkProxies) {
			Link link = new Link();
			link.setUrl(linkProxy.getUrl());
			link.setDescription(linkProxy.getDescription());
			// Order is rewritten from list position starting at 0, so three proxies get orders 0,
			// 1 and 2 whatever their earlier orders were.
			link.setOrder(linkOrder++);

			links.add(link);
		}
		book.setLinks(links);
	}

	@NonNull
	@Override
	public CoreSearchParameters getUrlMetadataSearchParameters(@NonNull CoreSearchParametersBase searchParametersBase, @NonNull String url) {
		return new CoreSearchParametersUrlMetaData(searchParametersBase, url);
	}

	@NonNull
	@Override
	public String getTabTitle() {
		return "Links";
	}

}
