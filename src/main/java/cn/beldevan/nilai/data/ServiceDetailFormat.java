/*
 * Turns one ServiceDetailBean into the ordered list of row items that a service detail screen
 * shows. Each item is tagged by _type and carries only the fields its row needs. processBean picks
 * a row template from the detail's service type, and processBeanByServiceType walks that template
 * in order, calling one format method per entry and dropping rows whose data is missing. The
 * TYPE_ROUTE_SIMPLE entry expands into several route rows that show only the first route entry,
 * and formatRoute4Other builds the rows for the remaining entries. Every call creates new row
 * items.
 */
package cn.beldevan.nilai.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.ServiceDetailBean.Detail.RouteDetail;
import cn.beldevan.nilai.data.ServiceDetailBean.Detail.RouteDetail.RouteList;
import cn.beldevan.nilai.enums.PolicyLevel;
import cn.beldevan.nilai.enums.ServiceType;

import com.zenteno.core.AppContainer;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailFormat {

	/**
	 * Row kinds written to _type. Each value must stay distinct from the others and from
	 * TYPE_ROUTE_SIMPLE, because the templates and the switch in processBeanByServiceType match on
	 * these values.
	 */
	public final static int TYPE_HEADER = 1;
	public final static int TYPE_TITLE = 2;
	public final static int TYPE_GUIDE = 3;
	public final static int TYPE_EXPLAIN_LIST = 4;

	public final static int TYPE_SERVICE_DESCRIPTION = 5;
	public final static int TYPE_SERVICE_INTRODUCTION = 6;
	public final static int TYPE_CAR = 7;
	public final static int TYPE_CAR_COST_INCLUDE = 8;
	public final static int TYPE_CAR_COST_NOT_INCLUDE = 9;
	public final static int TYPE_CAR_COST = 10;
	public final static int TYPE_COMMENT = 11;

	/**
	 * Route row kinds. Only formatRoute4Unfold, formatRoute4Other and their helpers produce these;
	 * the main switch has no case for them.
	 */
	public final static int TYPE_ROUTE_TITLE = 12;
	public final static int TYPE_ROUTE_HEADER_FIRST = 13;
	public final static int TYPE_ROUTE_HEADER = 14;
	public final static int TYPE_ROUTE_FOOTER_LAST = 15;
	public final static int TYPE_ROUTE_CARD = 16;
	public final static int TYPE_ROUTE_UNFOLD = 17;

	public final static int TYPE_PROPERTY_LIST = 18;
	public final static int TYPE_SPECIAL_REMIND = 19;
	public final static int TYPE_PLAY_LIST = 20;
	public final static int TYPE_COMMEND_SERVICE = 21;

	//线路段落类型
	private final static int TYPE_ROUTE_SIMPLE = 0x00000fff;

	//各服务包含的内容
	private final static int[] SERVICE_AIRPORT =
			{

				TYPE_HEADER, TYPE_TITLE, TYPE_GUIDE, TYPE_CAR, TYPE_CAR_COST, TYPE_COMMENT, TYPE_PROPERTY_LIST, TYPE_SPECIAL_REMIND
			};
	/**
	 * Templates list row kinds in display order, and rows are emitted in exactly this order, so
	 * reordering an array reorders the screen. SERVICE_CAR is the airport template with
	 * TYPE_EXPLAIN_LIST added after the guide.
	 */
	private final static int[] SERVICE_CAR =
			{
				TYPE_HEADER, TYPE_TITLE, TYPE_GUIDE, TYPE_EXPLAIN_LIST, TYPE_CAR, TYPE_CAR_COST, TYPE_COMMENT, TYPE_PROPERTY_LIST, TYPE_SPECIAL_REMIND
			};
	/**
	 * In the route template, TYPE_ROUTE_SIMPLE sits after the comment row and expands in place
	 * into the route rows. Its value is never written to _type.
	 */
	private final static int[] SERVICE_ROUTE =
			{
				TYPE_HEADER, TYPE_TITLE, TYPE_GUIDE, TYPE_EXPLAIN_LIST, TYPE_SERVICE_DESCRIPTION, TYPE_SERVICE_INTRODUCTION, TYPE_COMMENT, TYPE_ROUTE_SIMPLE, TYPE_CAR, TYPE_CAR_COST, TYPE_PROPERTY_LIST, TYPE_SPECIAL_REMIND
			};
	/**
	 * Route rows in the order formatRoute4Unfold emits them when there are two or more route
	 * entries.
	 */
	private final static int[] ROUTE =
			{
				TYPE_ROUTE_TITLE, TYPE_ROUTE_HEADER_FIRST, TYPE_ROUTE_CARD, TYPE_ROUTE_UNFOLD
			};
	/**
	 * The experience template has no TYPE_CAR_COST row. After the car row it shows the include and
	 * not-include text rows instead.
	 */
	private final static int[] SERVICE_SPECIAL =
			{
				TYPE_HEADER, TYPE_TITLE, TYPE_GUIDE, TYPE_EXPLAIN_LIST, TYPE_SERVICE_DESCRIPTION, TYPE_SERVICE_INTRODUCTION, TYPE_COMMENT, TYPE_CAR, TYPE_CAR_COST_INCLUDE, TYPE_CAR_COST_NOT_INCLUDE, TYPE_PROPERTY_LIST, TYPE_SPECIAL_REMIND
			};

	/**
	 * Index into routeDetail.routeList for TYPE_ROUTE_CARD and TYPE_ROUTE_HEADER rows. It stays 0
	 * for every other row, including TYPE_ROUTE_HEADER_FIRST.
	 */
	public int _positionInRouteList;
	/**
	 * Every format method here sets _type; the separate type field is not written by this class.
	 */
	public int _type;
	/**
	 * _title, _specialText and _showBlock are filled only for the four plain-text sections
	 * (description, introduction, include, not include), and _showBlock is false on all of them.
	 */
	public String _title;
	public boolean _showBlock;
	public String _specialText;
	public int type;

	//TYPE_HEADER
	public List<String> imageList;
	/**
	 * When the bean has no detail, price and priceUnit fall back to "0" and "", and imageList
	 * stays null.
	 */
	public String price;
	public String priceUnit;

	//TYPE_TITLE
	public String title;
	public String country;
	public String city;
	/**
	 * formatTitle does not fill this. A non-empty detail subject is appended to the property list
	 * rows instead.
	 */
	public String subject;
	/**
	 * TYPE_TITLE and TYPE_COMMENT rows reference the same CommentEntity object from the detail.
	 */
	public ServiceDetailBean.Detail.CommentEntity comment;

	//TYPE_GUIDE
	public ServiceDetailBean.Guide guide;

	//TYPE_EXPLAIN_LIST
	public List<ServiceDetailBean.Detail.ExplainList> explainList;

	//TYPE_SERVICE_DESCRIPTION
	public String description;
	//TYPE_SERVICE_INTRODUCTION
	public String introduction;
	//TYPE_CAR_COST_INCLUDE
	public String include;
	//TYPE_CAR_COST_NOT_INCLUDE
	public String notInclude;

	//TYPE_CAR
	public int hasCar;
	/**
	 * Set only together with a non-zero hasCar, because formatCar drops the row otherwise.
	 */
	public ServiceDetailBean.Detail.Car car;

	//TYPE_CAR_COST
	public ServiceDetailBean.Detail.Option option;

	//TYPE_ROUTE
	public ServiceDetailBean.Detail.RouteDetail routeDetail;
	/**
	 * Copied onto every route row. A bean value of 0 is first changed to 1, and a value of 2
	 * suppresses the footer row.
	 */
	public int routeType;

	//TYPE_PROPERTY_LIST
	public List<ServiceDetailBean.KeyValue> propertyList;
	public List<ServiceDetailBean.KeyValue> serviceInfo;
	public String menuTitle;
	public int refundPolicy;
	public String applyServiceUrl;
	//TYPE_SPECIAL_REMIND
	public String specialRemind;

	/**
	 * A missing detail is read as service type 0. Every template starts with TYPE_HEADER and
	 * formatHeader never returns null, so the result always holds at least the header row.
	 */
	public static ArrayList<ServiceDetailFormat> processBean(@NonNull ServiceDetailBean detailBean)
	{
		int serviceType = detailBean.detail != null ? detailBean.detail.type : 0;
		return processBeanByServiceType(detailBean, getAllServiceType(serviceType));
	}

	/**
	 * Returns the shared static template arrays, so callers must not modify them. An unmatched
	 * type gets a new header-only array.
	 */
	private static int[] getAllServiceType(int serviceType)
	{
		int[] allServiceType;
		switch (serviceType)
		{
			case ServiceType.SERVICE_CHARTER:
				allServiceType = SERVICE_CAR;
				break;

			case ServiceType.SERVICE_PICKUP:
				allServiceType = SERVICE_AIRPORT;
				break;

			case ServiceType.SERVICE_EXPERIENCE:
				allServiceType = SERVICE_SPECIAL;
				break;

			case ServiceType.SERVICE_LOCAL_LINE:
				allServiceType = SERVICE_ROUTE;
				break;

			default:
				allServiceType = new int[]{TYPE_HEADER};
				break;
		}
		return allServiceType;
	}

	/**
	 * A format method returns null when its data is absent, and that row is skipped, so the result
	 * can be shorter than the template. Example: a pickup bean whose guide is null and hasCar is 0
	 * yields header and title but no guide or car row. Template values without a case add nothing.
	 */
	private static ArrayList<ServiceDetailFormat> processBeanByServiceType(ServiceDetailBean detailBean, int[] allServiceType)
	{
		ArrayList<ServiceDetailFormat> list = new ArrayList<ServiceDetailFormat>();
		for (int i = 0; i < allServiceType.length; i++)
		{
			switch (allServiceType[i])
			{

				case TYPE_HEADER:
					ServiceDetailFormat headerFormat = formatHeader(detailBean);
					if (headerFormat != null)
					{
						list.add(headerFormat);
					}
					break;
				case TYPE_TITLE:
					ServiceDetailFormat titleFormat = formatTitle(detailBean);
					if (titleFormat != null)
					{
						list.add(titleFormat);
					}
					break;
				case TYPE_GUIDE:
					ServiceDetailFormat guideFormat = formatGuide(detailBean);
					if (guideFormat != null)
					{
						list.add(guideFormat);
					}
					break;
				case TYPE_EXPLAIN_LIST:
					ServiceDetailFormat explainListFormat = formatExplainList(detailBean);
					if (explainListFormat != null)
					{
						list.add(explainListFormat);
					}
					break;
				case TYPE_SERVICE_DESCRIPTION: //体验亮点
					ServiceDetailFormat seviceDescriptionFormat = formatServiceDescription(detailBean);
					if (seviceDescriptionFormat != null)
					{
						list.add(seviceDescriptionFormat);
					}
					break;
				case TYPE_SERVICE_INTRODUCTION: //详细介绍
					ServiceDetailFormat serviceIntroductionFormat = formatServiceIntroduction(detailBean);
					if (serviceIntroductionFormat != null)
					{
						list.add(serviceIntroductionFormat);
					}
					break;
				case TYPE_CAR_COST_INCLUDE: //费用包含
					ServiceDetailFormat serviceCarCostIncludeFormat = formatCarCostInclude(detailBean);
					if (serviceCarCostIncludeFormat != null)
					{
						list.add(serviceCarCostIncludeFormat);
					}
					break;
				case TYPE_CAR_COST_NOT_INCLUDE: //费用不含
					ServiceDetailFormat serviceCarCostNotIncludeFormat = formatCarCostNotInclude(detailBean);
					if (serviceCarCostNotIncludeFormat != null)
					{
						list.add(serviceCarCostNotIncludeFormat);
					}
					break;
				case TYPE_CAR:
					ServiceDetailFormat carFormat = formatCar(detailBean);
					if (carFormat != null)
					{
						list.add(carFormat);
					}
					break;
				case TYPE_CAR_COST:
					ServiceDetailFormat carCostFormat = formatCarCost(detailBean);
					if (carCostFormat != null)
					{
						list.add(carCostFormat);
					}
					break;
				case TYPE_COMMENT:
					ServiceDetailFormat commentFormat = formatComment(detailBean);
					if (commentFormat != null)
					{
						list.add(commentFormat);
					}
					break;
				case TYPE_PROPERTY_LIST:
					ServiceDetailFormat propertyListFormat = formatPropertyList(detailBean);
					if (propertyListFormat != null)
					{
						list.add(propertyListFormat);
					}
					break;
				case TYPE_SPECIAL_REMIND:
					ServiceDetailFormat specialRemindFormat = formatSpecialRemind(detailBean);
					if (specialRemindFormat != null)
					{
						list.add(specialRemindFormat);
					}
					break;
				// One template entry expands to several rows appended in place. A null or empty
				// result adds nothing.
				case TYPE_ROUTE_SIMPLE:
					ArrayList<ServiceDetailFormat> simpleFormatList = formatRoute4Unfold(detailBean);
					if (simpleFormatList != null && simpleFormatList.size() > 0)
					{
						list.addAll(simpleFormatList);
					}
					break;
			}
		}
		return list;
	}

	//体验亮点
	private static ServiceDetailFormat formatServiceDescription(ServiceDetailBean bean)
	{
		// Returns null unless the description is non-empty. The text is stored in both description
		// and _specialText.
		ServiceDetailFormat serviceDescriptionFormat = null;
		if (bean.detail != null && !TextUtils.isEmpty(bean.detail.description))
		{
			serviceDescriptionFormat = new ServiceDetailFormat();
			serviceDescriptionFormat._type = TYPE_SERVICE_DESCRIPTION;
			serviceDescriptionFormat.description = bean.detail.description;
			serviceDescriptionFormat._specialText = bean.detail.description;
			serviceDescriptionFormat._showBlock = false;
			serviceDescriptionFormat._title = "体验亮点";
		}

		return serviceDescriptionFormat;
	}

	/**
	 * Same rule as the description row, applied to the introduction text.
	 */
	private static ServiceDetailFormat formatServiceIntroduction(ServiceDetailBean bean)
	{
		ServiceDetailFormat serviceIntroductionFormat = null;
		if (bean.detail != null && !TextUtils.isEmpty(bean.detail.introduction))
		{
			serviceIntroductionFormat = new ServiceDetailFormat();
			serviceIntroductionFormat._type = TYPE_SERVICE_INTRODUCTION;
			serviceIntroductionFormat.introduction = bean.detail.introduction;
			serviceIntroductionFormat._specialText = bean.detail.introduction;
			serviceIntroductionFormat._showBlock = false;
			serviceIntroductionFormat._title = "详细介绍";
		}

		return serviceIntroductionFormat;
	}

	/**
	 * The include and not-include rows follow the same rule. The row is null unless its text is
	 * non-empty, and the text goes to both its own field and _specialText.
	 */
	private static ServiceDetailFormat formatCarCostInclude(ServiceDetailBean bean)
	{
		ServiceDetailFormat serviceCarCostIncludeFormat = null;
		if (bean.detail != null && !TextUtils.isEmpty(bean.detail.include))
		{
			serviceCarCostIncludeFormat = new ServiceDetailFormat();
			serviceCarCostIncludeFormat._type = TYPE_CAR_COST_INCLUDE;
			serviceCarCostIncludeFormat.include = bean.detail.include;
			serviceCarCostIncludeFormat._specialText = bean.detail.include;
			serviceCarCostIncludeFormat._showBlock = false;
			serviceCarCostIncludeFormat._title = "费用包含";
		}

		return serviceCarCostIncludeFormat;
	}

	private static ServiceDetailFormat formatCarCostNotInclude(ServiceDetailBean bean)
	{
		ServiceDetailFormat serviceCarCostNotIncludeFormat = null;
		if (bean.detail != null && !TextUtils.isEmpty(bean.detail.notInclude))
		{
			serviceCarCostNotIncludeFormat = new ServiceDetailFormat();
			serviceCarCostNotIncludeFormat._type = TYPE_CAR_COST_NOT_INCLUDE;
			serviceCarCostNotIncludeFormat.notInclude = bean.detail.notInclude;
			serviceCarCostNotIncludeFormat._specialText = bean.detail.notInclude;
			serviceCarCostNotIncludeFormat._showBlock = false;
			serviceCarCostNotIncludeFormat._title = "费用不含";
		}

		return serviceCarCostNotIncludeFormat;
	}

	private static ServiceDetailFormat formatHeader(ServiceDetailBean bean)
	{
		ServiceDetailFormat headerFormat = new ServiceDetailFormat();
		headerFormat._type = TYPE_HEADER;

		// Without detail the header row is still produced, showing a zero price and an empty unit.
		if (bean.detail == null)
		{
			headerFormat.price = "0";
			headerFormat.priceUnit = "";
		}
		else
		{
			headerFormat.imageList = bean.detail.imageList;
			headerFormat.price = bean.detail.price;
			headerFormat.priceUnit = bean.detail.priceUnit;

		}

		return headerFormat;
	}

	private static ServiceDetailFormat formatTitle(ServiceDetailBean bean)
	{
		// The title row needs detail. It does not check whether title, country or city are empty.
		if (bean.detail == null)
		{
			return null;
		}
		ServiceDetailFormat format = new ServiceDetailFormat();
		format._type = TYPE_TITLE;
		format.title = bean.detail.title;
		format.country = bean.detail.country;
		format.city = bean.detail.city;
		format.comment = bean.detail.comment;
		return format;
	}

	private static ServiceDetailFormat formatGuide(ServiceDetailBean bean)
	{
		// Depends only on bean.guide, not on detail, so a bean without detail can still show a
		// guide row.
		if (bean.guide == null)
		{
			return null;
		}
		ServiceDetailFormat format = new ServiceDetailFormat();
		format._type = TYPE_GUIDE;
		format.guide = bean.guide;
		return format;
	}

	private static ServiceDetailFormat formatExplainList(ServiceDetailBean bean)
	{
		// A non-null but empty explainList still produces a row; only a null list drops it.
		if (bean.detail == null || bean.detail.explainList == null)
		{
			return null;
		}
		ServiceDetailFormat format = new ServiceDetailFormat();
		format._type = TYPE_EXPLAIN_LIST;
		format.explainList = bean.detail.explainList;
		return format;
	}

	private static ServiceDetailFormat formatCar(ServiceDetailBean bean)
	{
		// hasCar acts as a switch: a zero value hides the car row even when car data is present.
		if (bean.detail == null || bean.detail.hasCar == 0 || bean.detail.car == null)
		{
			return null;
		}
		ServiceDetailFormat format = new ServiceDetailFormat();
		format._type = TYPE_CAR;

		format.hasCar = bean.detail.hasCar;
		format.car = bean.detail.car;

		return format;
	}

	private static ServiceDetailFormat formatCarCost(ServiceDetailBean bean)
	{
		// The cost row needs option.all as well as option. An option without it produces no row.
		if (bean.detail == null || bean.detail.option == null || bean.detail.option.all == null)
		{
			return null;
		}
		ServiceDetailFormat format = new ServiceDetailFormat();
		format._type = TYPE_CAR_COST;

		format.option = bean.detail.option;

		return format;
	}

	private static ServiceDetailFormat formatComment(ServiceDetailBean bean)
	{
		// The comment row needs a non-null comment, while the title row carries the same entity
		// even when it is null.
		if (bean.detail == null || bean.detail.comment == null)
		{
			return null;
		}
		ServiceDetailFormat format = new ServiceDetailFormat();
		format._type = TYPE_COMMENT;
		format.comment = bean.detail.comment;

		return format;
	}

	private static ServiceDetailFormat formatPropertyList(ServiceDetailBean bean)
	{
		ServiceDetailFormat format = null;
		// The row is created when there is a non-zero refund policy or a non-empty property list.
		// A subject alone does not create the row; it is only appended to a row that already
		// exists.
		if (bean.detail != null && (bean.detail.refundPolicy != 0 || bean.detail.propertyList != null && bean.detail.propertyList.size() != 0))
		{
			format = new ServiceDetailFormat();
			format._type = TYPE_PROPERTY_LIST;

			// This assigns the bean's own list rather than a copy, so the entries inserted below
			// also end up in bean.detail.propertyList.
			if (bean.detail.propertyList != null && bean.detail.propertyList.size() != 0)
				format.propertyList = bean.detail.propertyList;

			// The refund policy entry goes to index 0 and the subject is appended last. Example:
			// properties [A, B] with a non-zero refundPolicy and a subject give [refund policy, A,
			// B, subject].
			if (bean.detail.refundPolicy != 0)
			{
				if (format.propertyList == null)
				{
					format.propertyList = new ArrayList<ServiceDetailBean.KeyValue>();
				}

				ServiceDetailBean.KeyValue keyValue = new ServiceDetailBean.KeyValue();
				keyValue.key = "退订政策";
				keyValue.value = PolicyLevel.getLevelName(bean.detail.refundPolicy);

				format.propertyList.add(0, keyValue);
			}

			if (!TextUtils.isEmpty(bean.detail.subject))
			{
				if (format.propertyList == null)
				{
					format.propertyList = new ArrayList<ServiceDetailBean.KeyValue>();
				}

				ServiceDetailBean.KeyValue keyValue = new ServiceDetailBean.KeyValue();
				// The label is read from string resources through AppContainer.appContext, which
				// must be set before this runs.
				keyValue.key = AppContainer.appContext.getString(R.string.service_subject);
				keyValue.value = bean.detail.subject;

				format.propertyList.add(keyValue);
			}
		}
		return format;
	}

	private static ServiceDetailFormat formatSpecialRemind(ServiceDetailBean bean)
	{
		ServiceDetailFormat format = null;
		// Only a non-empty remind text produces a row.
		if (bean.detail != null && bean.detail.specialRemind != null && !TextUtils.isEmpty(bean.detail.specialRemind))
		{
			format = new ServiceDetailFormat();
			format._type = TYPE_SPECIAL_REMIND;
			format.specialRemind = bean.detail.specialRemind;
		}
		return format;
	}

	/**
	 * Builds the folded route section: a title row, the first header, a card for entry 0, then a
	 * footer when there are 0 or 1 entries, or an unfold row when there are more. Example: 3
	 * entries give title, header, card 0, unfold; 1 entry gives title, header, card 0, footer.
	 * When routeType is 2 the footer is left out.
	 */
	private static ArrayList<ServiceDetailFormat> formatRoute4Unfold(ServiceDetailBean bean)
	{
		if (bean.detail == null || bean.detail.routeDetail == null)
		{
			return null;
		}
		//未设置线路类型时默认为1
		if (bean.detail.routeType == 0)
			bean.detail.routeType = 1;

		ArrayList<ServiceDetailFormat> list = new ArrayList<ServiceDetailFormat>();

		// Read after the 0 to 1 default above. That default is written back into the bean, so
		// later reads of bean.detail.routeType also see 1.
		int routeType = bean.detail.routeType;
		RouteDetail routeDetail = bean.detail.routeDetail;

		//TYPE_ROUTE_TITLE
		ServiceDetailFormat titleFormat = new ServiceDetailFormat();
		titleFormat._type = TYPE_ROUTE_TITLE;
		list.add(titleFormat);

		//TYPE_ROUTE_HEADER_FIRST
		ServiceDetailFormat headerFormat = new ServiceDetailFormat();
		headerFormat._type = TYPE_ROUTE_HEADER_FIRST;
		headerFormat.routeType = routeType;
		headerFormat.routeDetail = routeDetail;
		list.add(headerFormat);

		// A null or empty routeList still yields the title and header rows, with no card.
		List<RouteList> routeList = routeDetail.routeList;

		//第一个
		if (routeList != null && !routeList.isEmpty())
		{
			ServiceDetailFormat firstCardFormat = new ServiceDetailFormat();
			firstCardFormat._type = TYPE_ROUTE_CARD;
			firstCardFormat._positionInRouteList = 0;
			firstCardFormat.routeType = routeType;
			firstCardFormat.routeDetail = routeDetail;
			list.add(firstCardFormat);
		}

		//TYPE_ROUTE_UNFOLD
		if (routeList == null || routeList.size() <= 1)
		{
			// With at most one entry nothing is hidden, so the section ends with the footer
			// instead of an unfold row.
			ServiceDetailFormat lastFormat = formatRoute4FooterLast(routeType, routeDetail);
			if (lastFormat != null)
			{
				list.add(lastFormat);
			}
		}
		else
		{
			// The unfold row carries routeType and routeDetail, the two inputs formatRoute4Other
			// takes to build the remaining rows.
			ServiceDetailFormat unfoldFormat = new ServiceDetailFormat();
			unfoldFormat._type = TYPE_ROUTE_UNFOLD;
			unfoldFormat.routeType = routeType;
			unfoldFormat.routeDetail = routeDetail;
			list.add(unfoldFormat);
		}

		return list;
	}

	/**
	 * Builds the rows that follow card 0: a header and a card for each entry from index 1, then
	 * the footer unless routeType is 2. Example: 3 entries give header 1, card 1, header 2, card
	 * 2, footer; a single entry gives only the footer; a null or empty routeList returns null.
	 * routeDetail must be non-null.
	 */
	public static ArrayList<ServiceDetailFormat> formatRoute4Other(int routeType, RouteDetail routeDetail)
	{
		ArrayList<ServiceDetailFormat> list = null;
		List<RouteList> routeList = routeDetail.routeList;
		if (routeList == null || routeList.size() < 1)
		{
			list = null;
		}
		else
		{
			list = new ArrayList<ServiceDetailFormat>();

			for (int i = 1; i < routeList.size(); i++)
			{

				ServiceDetailFormat header = formatRoute4Header(i, routeType, routeDetail);
				if (header != null)
				{
					list.add(header);
				}

				ServiceDetailFormat card = new ServiceDetailFormat();
				card._type = TYPE_ROUTE_CARD;
				card._positionInRouteList = i;
				card.routeType = routeType;
				card.routeDetail = routeDetail;
				list.add(card);

			}

			ServiceDetailFormat lastFormat = formatRoute4FooterLast(routeType, routeDetail);
			if (lastFormat != null)
			{
				list.add(lastFormat);
			}
		}
		return list;
	}

	/**
	 * Header row for the entry at position. Entry 0 uses TYPE_ROUTE_HEADER_FIRST instead, which
	 * formatRoute4Unfold builds.
	 */
	private static ServiceDetailFormat formatRoute4Header(int position, int routeType, RouteDetail routeDetail)
	{
		ServiceDetailFormat format = new ServiceDetailFormat();
		format._type = TYPE_ROUTE_HEADER;
		format._positionInRouteList = position;
		format.routeType = routeType;
		format.routeDetail = routeDetail;
		return format;
	}

	/**
	 * routeType 2 has no footer and returns null. Every other value, including the defaulted 1,
	 * gets a footer.
	 */
	private static ServiceDetailFormat formatRoute4FooterLast(int routeType, RouteDetail routeDetail)
	{
		ServiceDetailFormat lastFormat;
		if (routeType == 2)
			lastFormat = null;
		else
		{
			lastFormat = new ServiceDetailFormat();
			lastFormat._type = TYPE_ROUTE_FOOTER_LAST;
			lastFormat.routeType = routeType;
			lastFormat.routeDetail = routeDetail;
		}
		return lastFormat;
	}

}
