/*
 * Loads the category tables once at construction into two in-memory indexes and answers lookups
 * from them without further queries. One index maps a bare category id to a flat record; the other
 * maps a hierarchy and version pair to a CategoryTree built from the hierarchy rows, after which
 * every node under a configured popular category is flagged. Name searches walk each root's
 * subtree, trying word-by-word exact or prefix matching first and falling back to phonetic and
 * edit-distance matching only when that finds nothing. refresh clears both maps and reloads them
 * in the same order.
 */
package com.belrebex.db.poi.cache;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.PropertyResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.codec.language.DoubleMetaphone;

public class CategoryCacheImp implements ICategoryCache 
{
	/**
	 * The list is used in Teleatlas .YP20 .YP21
	 * these Teleatlas' data is gas price data
	 */
	private static final long[] TELEATLAS_GASPRICE_CATID = { 30000, 30001,
			30002, 30003, 30004, 30005, 30006, 30007, 30008, 30009, 30010,
			30011, 30012, 30013, 30014, 30015, 30016, 30017, 30018, 30019,
			30020, 30021, 30022, 30023, 30024, 30025 };

	/**
	 * The gas price category id
	 */
	private static final long YP30_GAS_PRICE_ROOT = 50500;

	/**
	 * Match modes for isMatchbyPrefix: EXACT needs whole equal words, PREFIX lets each query word
	 * match the start of a label word.
	 */
	private static final int PREFIX = 1;

	private static final int EXACT = 0;

	/**
	 * A query longer than this and containing a space uses PREFIX; for example "CAR WASH" (8
	 * characters, has a space) uses PREFIX, while "PIZZA" (no space) and "A B" (3 characters) use
	 * EXACT.
	 */
	private static final int EXACT_MATCH_THRESHOLD = 4;

	private static final String LOG_CFG = "config.pool";

	/**
	 * Popular-category rules, read once when the class loads; empty when the bundle or property is
	 * missing or any entry fails to parse.
	 */
	public static PopularCategory[] pcats = null;

	/**
	 * Parses popular_category_list from the config.pool bundle: entries separated by ';', each
	 * written as version|hierarchy|id|id... For example "YP30|1|100|200" yields version YP30,
	 * hierarchy 1 and ids 100 and 200.
	 */
	static
	{
		try
		{
			PropertyResourceBundle rb = (PropertyResourceBundle) PropertyResourceBundle
					.getBundle(LOG_CFG);
			try
			{
				String popularCategoryList = rb
						.getString("popular_category_list");
				String[] tempArr = popularCategoryList.split(";");
				// Reached for a value made only of separators such as ";", which split turns into
				// an empty array; an empty value instead gives one empty entry, and reading its
				// hierarchy field then throws into the catch below.
				if (tempArr == null || tempArr.length == 0)
				{
					pcats = new PopularCategory[0];
				} else
				{
					pcats = new PopularCategory[tempArr.length];
					for (int i = 0; i < tempArr.length; i++)
					{
						// The bar sits in a character class because split takes a regex, and a
						// bare "|" would match the empty string and split between every character.
						String[] tempCats = tempArr[i].split("[|]");
						pcats[i] = new PopularCategory();
						pcats[i].setPopularVersion((String) tempCats[0]);
						pcats[i].setPopularHierarchy(Integer
								.parseInt(tempCats[1]));
						for (int j = 2; j < tempCats.length; j++)
						{
							pcats[i]
									.addCategoryId(Long.parseLong(tempCats[j]));
						}
					}
				}
			} catch (Exception e)
			{
				// Any failure discards the entries already built, leaving no popular categories at
				// all.
				pcats = new PopularCategory[0];
				DbUtil
						.log("CategoryCacheImp:loadproperties. It is only a information. load properties popular_category_list failed. "
								+ e.getMessage());
			}
		} catch (Exception e)
		{
			pcats = new PopularCategory[0];
			DbUtil.logError("CategoryCacheImp:loadproperties. Fail to load properties: " + e);
		}
	}
	
	private HashMap indexCategoryTreesMap = new HashMap();
	/**
	 * Filled from tn_category alone, so these records carry label, name and navigable flag but no
	 * hierarchy, version, search key or tree links.
	 */
	private HashMap indexCategoryMap = new HashMap(); //HashMap<Long, CachedCategory>
	private DoubleMetaphone metaPhone = new DoubleMetaphone();
	public CategoryCacheImp(){
		// Allows codes of up to 20 characters so more of a label's sound takes part in the
		// phonetic comparison than the library's short default.
		metaPhone.setMaxCodeLen(20);
		init();
	}

	public void init()
	{
		// The flat index loads first; if it throws, the tree index is not built. SQL failures are
		// logged, not rethrown, so construction still completes with whatever was loaded.
		try{
            initCategoryCache();
		    initCategoryTreeCache();
		}catch(SQLException e){
			DbUtil.logError("CategoryCacheImp:init(),the category cache initialize failed.");
			e.printStackTrace();
		}
	}

	/**
	 * User can get all children nodes by ID
	 * all the leaf nodes IDs are returned
	 * 
	 * If categoryID is less than or equal to 0, the leaf nodes under all root categories are returned
	 * @param hierarchyID
	 * @param versionID
	 * @param categoryID
	 * @return
	 */
	public long[] getLeafNodesByID(long hierarchyID, String versionID, long categoryID)
	{

		CachedCategory node = null;
		Vector resvec = new Vector();
		// Get all the leaf nodes for a non-positive id
		if (categoryID <= 0)
		{
			// Leaves of each root are appended in root order.
			Vector roots = getRootCategories(hierarchyID, versionID);
			int size = roots.size();
			for (int i = 0; i < size; i++)
			{
				node = (CachedCategory) roots.elementAt(i);
				Vector temp = getLeafsIDs(node);
				resvec.addAll(temp);
				temp = null;
			}

		} else
		{
			node = getCategoryByID(hierarchyID, versionID, categoryID);
			if (node ==null)
			{
				// A missing tree or an id absent from it gives null, whereas a non-positive id
				// with no tree gives an empty array.
				return null;
			}
			resvec = getLeafsIDs(node);
		}







		// A matched node that is itself a leaf contributes just its own id.
		long[] res = new long[resvec.size()];
		CachedCategory tempnode = null;
		for (int i = 0; i < res.length; i++)
		{
			tempnode = (CachedCategory) resvec.elementAt(i);
			res[i] = tempnode.getCategoryId();
		}

		return res;

	}
	
	
	public long[] getLeafNodesByName(long hierarchyID, String versionID, String name)
	{
		
		// Null, not an empty array, is returned for a blank name and, below, when nothing matches.
		if (name ==null || name.trim().length() == 0 )
		{
			return null;
		}
		name = name.trim();
		Vector vCategories = getCategoryNodeByName(hierarchyID, versionID, name);
		
		if (vCategories == null || vCategories.size() == 0)
		{
			return null;
		}
		
		
		Vector vLeafNodes = new Vector();
		int size = vCategories.size();
		CachedCategory node = null;
		for (int i = 0; i < size; i++)
		{
			node = (CachedCategory) vCategories.elementAt(i);
			Vector temp = getLeafsIDs(node);
			vLeafNodes.addAll(temp);
			temp=null;
		}
		
		long[] res = new long[vLeafNodes.size()];
		CachedCategory tempnode = null;
		for (int i = 0; i < res.length; i++)
		{
			tempnode = (CachedCategory) vLeafNodes.elementAt(i);
			res[i] = tempnode.getCategoryId();
		}
		
		return res;
	}

	/**
	 * The YP2.0 and YP2.1's category for the gas price
	 * uses a fixed list of category ids;
	 * for other versions return all leaf node category IDs under the gas price node
	 * @param hierarchyID
	 * @param versionID
	 * @return
	 */
	public long[] getAllLeafNodesOfGasPrice(long hierarchyID, String versionID)
	{
		long[] res;
		// versionID must not be null.
		if (versionID.equals("YP21") || versionID.equals("YP20"))
		{
			res = new long[TELEATLAS_GASPRICE_CATID.length];
			System.arraycopy(TELEATLAS_GASPRICE_CATID, 0, res, 0, TELEATLAS_GASPRICE_CATID.length);
			
		} else
		{
			// Resolved through the tree, so the result is null when category 50500 is absent from
			// that hierarchy and version.
			res = getLeafNodesByID(hierarchyID, versionID, YP30_GAS_PRICE_ROOT);
		}

		return res;
	}
	





	
	/**
	 * Get category node by name
	 * @param name
	 * @return
	 */
	private  Vector getCategoryNodeByName(long hierarchyID, 
			String versionID, String name)
	{
		Vector res = new Vector();

		
		Vector rootCategories = getRootCategories(hierarchyID, versionID);
		if (rootCategories == null || rootCategories.size() == 0)
		{
			// Null, not an empty vector, when the tree is missing or has no roots.
			return null;
		}
		
		name = name.toUpperCase();
		
		int matchType = EXACT;
		if (name.length() > EXACT_MATCH_THRESHOLD && name.indexOf(" ") != -1 )
		{
			 matchType = PREFIX;
		} else 
		{
			matchType = EXACT;
		}

		  for (Iterator it = rootCategories.iterator(); it.hasNext();) 
		  {
			  
			  Vector vTemp = getCategoryNodeByPrefix((CachedCategory)it.next(), name, matchType);
			  res.addAll(vTemp);
		  }
		  
			// Phonetic matching runs only when no root gave an exact or prefix match, so one
			// literal hit suppresses all fuzzy results.
			if (res == null || res.isEmpty())
			{
				for (Iterator it = rootCategories.iterator(); it.hasNext();) 
				{
					Vector vTemp = getCategoryNodeByMetaPhone((CachedCategory) it.next(), name);
					res.addAll(vTemp);
				}
			}
		  
		return res;
	}

	/**
	 * Depth-first search that stops descending at a matching node, so a match's descendants are
	 * never reported alongside it. The text tested is the label, a space and the search key; a
	 * null key contributes the word "null".
	 */
	private  Vector getCategoryNodeByPrefix(CachedCategory node, String name, int matchType)
	{
		Vector res = new Vector();

		if (isMatchbyPrefix(node.getCategoryLabel() + " " + node.getSearchKey(), name, matchType))
		{
			res.add(node);
			return res;
		} 
		
		
		
			if (!node.hasChildren())
			{
				return res;
			} else
			{
				Enumeration children = node.children();
				while (children.hasMoreElements())
				{
					CachedCategory childNode = (CachedCategory) children.nextElement();
					Vector vTemp = getCategoryNodeByPrefix(childNode, name, matchType);
					res.addAll(vTemp);
					
				}
			}
		
		return res;
	}
	

	/**
	 * Same walk as getCategoryNodeByPrefix, using the phonetic test instead.
	 */
	private  Vector getCategoryNodeByMetaPhone(CachedCategory node, String name)
	{
		
		Vector res = new Vector();

		if (isMatchbyMetaPhone(node.getCategoryLabel() + " " + node.getSearchKey(), name))
		{
			res.add(node);
			return res;
		} 
		
		
		
			if (!node.hasChildren())
			{
				return res;
			} else
			{
				Enumeration children = node.children();
				while (children.hasMoreElements())
				{
					CachedCategory childNode = (CachedCategory) children.nextElement();
					Vector vTemp = getCategoryNodeByMetaPhone(childNode, name);
					res.addAll(vTemp);
				}
			}
		
		return res;
	}	
	
	
	
	/**
	 * Each query word must match a later label word than the previous query word did, so order
	 * counts and label words may be skipped. Example: label "FAST FOOD/DRIVE IN" becomes FAST,
	 * FOOD, DRIVE, IN; in PREFIX mode "FA DR" hits FAST at 0 then DRIVE at 2 and matches, while
	 * "DR FA" fails because FAST lies before DRIVE.
	 */
	private  boolean isMatchbyPrefix(String categoryLabel, String name, int matchPrefix)
	{
		categoryLabel = categoryLabel.toUpperCase();
		name = name.toUpperCase();
		
		String regEx = "/| AND ";
		String token = " ";
		// Treat "/" and " AND " as word separators
		categoryLabel = categoryLabel.replaceAll(regEx, token);
		name = name.replaceAll(regEx, token);

		Pattern p = Pattern.compile(token);
		String[] labels = p.split(categoryLabel);
		String[] names = p.split(name);

		int searchIndex = -1;
		for (int i = 0; i < names.length; i++)
		{
			int j = searchIndex + 1;
			for (; j < labels.length; j++)
			{
				if (matchPrefix == PREFIX)
				{
					if (labels[j].indexOf(names[i]) == 0)
					{
						searchIndex = j;
						break;
					}
				} else if (matchPrefix == EXACT)
				{
					if (labels[j].equals(names[i]))
					{
						searchIndex = j;
						break;
					}
				}
			}
			
			// The inner loop ran past the last label word without a hit for this query word.
			if (j >= labels.length) return false;
		}
		
		return true;
	}	

	
	/**
	 * First compares codes of the whole strings and accepts if their spellings also pass the
	 * edit-distance test; otherwise applies the same in-order word matching as isMatchbyPrefix,
	 * where a word matches when its code equals the label word's and the edit-distance test
	 * passes.
	 */
	private  boolean isMatchbyMetaPhone(String categoryLabel, String name)
	{
		String metaphoneName = metaPhone.doubleMetaphone(name);
		
		// A query with no phonetic code, such as one made only of digits or punctuation, never
		// matches.
		if (metaphoneName == null || metaphoneName.trim().length() == 0)
		{
			return false;
		}
		
		if (metaPhone.doubleMetaphone(categoryLabel).equals(metaPhone.doubleMetaphone(name))) 
		{
			if ( isMatchByEditDistance(categoryLabel, name))
			{
				return true;
			}
		} 
		
		
		String regEx = "/| AND ";
		String token = " ";
		// Treat "/" and " AND " as word separators
		categoryLabel = categoryLabel.replaceAll(regEx, token);
		name = name.replaceAll(regEx, token);

		
			Pattern p = Pattern.compile(token);
			String[] labels = p.split(categoryLabel);
			String[] names = p.split(name);

			String[] metaLabels = new String[labels.length];
			String[] metaNames = new String[names.length];
			for (int i = 0; i < labels.length; i++)
			{
				metaLabels[i] = metaPhone.doubleMetaphone(labels[i]);
			}

			for (int i = 0; i < names.length; i++)
			{
				metaNames[i] = metaPhone.doubleMetaphone(names[i]);
			}


			int searchIndex = -1;
			for (int i = 0; i < metaNames.length; i++)
			{
				// Empty words left by adjacent separators get a null code from the encoder and are
				// skipped without constraining the match.
				if (metaNames[i] == null) continue;

				int j = searchIndex + 1;
				for (; j < metaLabels.length; j++)
				{
					if (metaNames[i].equals(metaLabels[j])
							&& isMatchByEditDistance(labels[j], names[i]))
					{
						searchIndex = j;
						break;
					}
				}
				
				if (j >= metaLabels.length) return false;
			}
		

		return true;
	}
	
	/**
	 * Tolerance grows with the query length, not the label length: up to 4 characters needs
	 * distance 0; 5 allows distance 1 with the label 0 or 1 characters longer; 6 and 7 allow
	 * distance 2 and a length gap of 2; 8 and 9 allow 3 and 3; longer queries need distance below
	 * 30% of the length and a gap under 4. Example: a 9-character query against a 10-character
	 * label passes when the distance is at most 3.
	 */
	private boolean isMatchByEditDistance(String label, String name)
	{
		if (label == null || name == null)
		{
			return false;
		}
		
		boolean res = false;
		int distance = EditDistance.distanceByArray(label.toUpperCase(), name.toUpperCase());
		
		int length = name.length();
		int labelDifName = label.length() - name.length();
		int absDif =  Math.abs(labelDifName);
		
		if ( length <= 4)
		{
			if (distance == 0)
				res = true;
		} else if ( length <= 5)
		{
			if ((distance <= 1) && (labelDifName>= 0) && (labelDifName <= 1)) 
				return true;
		} else if ( length <= 7)
		{
			if ((distance <= 2) && (absDif <= 2) )
				res = true;
		} else if ( length <= 9)
		{
			if (absDif <= 3)
			{
				if (distance <= 3)
				{
					res = true;
				}
			}
		} else
		{
			if (1.0*distance/length < 0.3 && Math.abs(label.length() - name.length()) < 4)
				res = true;
		}
		
		return res;
	}
	


	/**
	 * Recursively collects all leaf nodes under the given node
	 * @param node
	 * @return
	 */
	private Vector getLeafsIDs(CachedCategory node)
	{
		Vector leafs = new Vector();

		getLeafNodes(node, leafs);

		return leafs;
	}
	
	/**
	 * @param parent
	 * @param result
	 */
	private  void getLeafNodes(CachedCategory parent, Vector result)
	{

		// A node without children is added itself, so calling this on a leaf returns that one
		// node; the order is depth-first in child order.
		if (!parent.hasChildren())
		{
			result.addElement(parent);
		} else
		{
			Enumeration children = parent.children();
			while (children.hasMoreElements())
			{
				CachedCategory node = (CachedCategory) children.nextElement();
				// recursively adding the leaf nodes
				getLeafNodes(node, result);
			}
		}

	}



	
	public void refresh()
	{
		// Both maps are emptied before reloading, so a failed reload leaves them empty or partly
		// filled rather than holding the old data.
		indexCategoryTreesMap.clear();
		indexCategoryMap.clear();
		init();
	}
	
	private void initCategoryTreeCache() throws SQLException
	{
		Vector categories = fetchCategoryTree();
		
		buildTree(categories);
	}

	/**
	 * Reads every tn_category row into indexCategoryMap keyed by id; a repeated id keeps the last
	 * row read. The connection, statement and result set go to DbUtil.cleanUp in finally on both
	 * the success and failure paths.
	 */
	public  void initCategoryCache() throws SQLException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer strSql = new StringBuffer();
		
		try
		{
			conn = getConnection();
			
			strSql.append("select * from tn_category ");
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql.toString());
			DbUtil.logSelect("CategoryCacheImp::fetchAllCategory(), " + strSql.toString());
			
			while(rs.next())
			{
				long id = rs.getLong("category_id");
				CachedCategory catg = new CachedCategory(id);
				
				catg.setCategoryLabel(rs.getString("category_label"));
				catg.setCategoryName(rs.getString("category_name"));
				// navigable is stored as a number, and only the value 1 counts as true.
				catg.setNavigable(1 == rs.getLong("navigable"));
				
				indexCategoryMap.put(new Long(id), catg);
			}

		}catch(SQLException e)
		{
			DbUtil.logError(strSql.toString());
			throw e;
		}finally
		{
			DbUtil.cleanUp(conn, stmt, rs);
		}
		
	}
	


	/**
	 * One node per hierarchy row joined to its category, so a category placed in several
	 * hierarchies or versions becomes several separate nodes. Rows arrive sorted by display_seq,
	 * then label, and keep that order when handed to CategoryTree.
	 */
	private Vector fetchCategoryTree() throws SQLException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer strSql = new StringBuffer();
		
		try
		{
			conn = getConnection();
			
			// A missing parent becomes -1, which reaches CachedCategory through its two-argument
			// constructor.
			strSql.append("select c.category_id, nvl(ch.parent_category_id, -1 ) parent_id, ");
			strSql.append("ch.hierarchy_id, ");
			strSql.append("ch.category_label, ");
			strSql.append("ch.path, ");
			strSql.append("has_children_ind ");
			strSql.append(", ch.display_seq");
			strSql.append(",ch.version_id");
			strSql.append(", c.navigable");
			strSql.append(", c.search_key ");
			strSql.append("from tn_category_hierarchy ch, tn_category c ");
			strSql.append("where ch.category_id = c.category_id ");
			strSql.append("order by ch.display_seq, ch.category_label");
		

			//fetch result
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql.toString());
			DbUtil.logSelect("CategoryCacheImp::fetchAllCategory(), " + strSql.toString());
			
			Vector vCat = new Vector();
			while(rs.next())
			{
				CachedCategory catg = new CachedCategory(rs.getLong("category_id"),rs.getLong("parent_id"));
				setCategory(rs, catg);
				vCat.addElement(catg);
			}
	
			return vCat;
		}catch(SQLException e)
		{
			DbUtil.logError(strSql.toString());
			throw e;
		}finally
		{
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}



	
	private void setCategory(ResultSet rs, CachedCategory catg) throws SQLException
	{
		
		if(null == rs || null == catg)
		{
			DbUtil.log("CategoryCacheImp::setCategory, null parameter");
			return ;
		}
		
		try
		{
			//construct a category with result set
			catg.setHierarchyId(rs.getLong("hierarchy_id"));
			catg.setCategoryLabel(rs.getString("category_label"));
			catg.setPath(rs.getString("path"));
			catg.setNavigable(1 == rs.getLong("navigable"));
			catg.setVersionID(rs.getString("version_id"));
			catg.setSearchKey(rs.getString("search_key"));
			
			String strTemp = rs.getString("has_children_ind");
			catg.setHasChildrenInd(((null != strTemp)&&(strTemp.equals("Y")))?true:false);
			// A zero display_seq, which is also what getInt returns for SQL NULL, is stored as -1.
			if(0 != rs.getInt("display_seq"))
			{
			    catg.setDisplaySeq(rs.getInt("display_seq"));
			    catg.setDisSeq(rs.getInt("display_seq"));
			    
			}else{
				catg.setDisplaySeq(-1);
				catg.setDisSeq(-1);
			}
			
		}
		catch(SQLException e)
		{
			throw e;
		}
	}
	
	
	/**
	 * Groups rows by hierarchy and version, keeping query order within each group, builds one
	 * CategoryTree per group, then marks popular subtrees; that last step reads the trees from the
	 * map, so it has to come after they are stored.
	 */
	private void buildTree(Vector categories)
	{
		//group categories by hierarchy and version
		HashMap temp = new HashMap();
		for(int i = 0; i < categories.size(); i++)
		{
			CachedCategory catg = (CachedCategory)categories.get(i);
			
			long hierachyID = catg.getHierarchyId();
			String versionID = catg.getVersionID();
			CategoryTreeName name = new CategoryTreeName(hierachyID,versionID);
			
			Vector vct = (Vector)temp.get(name);
			if(null == vct)
			{
				vct = new Vector();
				temp.put(name, vct);
			}
			vct.add(catg);
		}
		
		//construct categories tree
		for(Iterator iter = temp.keySet().iterator(); iter.hasNext();)
		{
			CategoryTreeName name = (CategoryTreeName)iter.next();
			Vector vct = (Vector)temp.get(name);
			CategoryTree tree = new CategoryTree(name, vct);
			indexCategoryTreesMap.put(name, tree);
		}
		
		generateCategoryPath();
		
	}
	
	private void generateCategoryPath()
	{
		//indexCategoryTreesMap
		for(Iterator keyIterator = indexCategoryTreesMap.keySet().iterator(); keyIterator.hasNext();)
		{
			CategoryTree tree = (CategoryTree)indexCategoryTreesMap.get(keyIterator.next());
			Vector roots = tree.getRootCategories();
			for(Iterator it = roots.iterator(); it.hasNext();)
			{
				CachedCategory root = (CachedCategory)it.next();
				generateCategoryPath(root);
			}
		}
	}
	
	/**
	 * Only the popular-search flag is set here. A node is marked when a pcats rule with its
	 * version (ignoring case) and hierarchy lists its id, and a marked node marks each child
	 * before recursing, so its whole subtree ends up marked. Example: with rule "YP30|1|100", node
	 * 100 in hierarchy 1, version yp30, and all its descendants are marked.
	 */
	private void generateCategoryPath(CachedCategory node)
	{
		// A node already marked by its parent skips the rule lookup.
		if(!node.isCanPopularSearch())
		{
			popularSearch:
			for (int i = 0; i < pcats.length; i++)
            {
	            if (pcats[i].getPopularVersion().equalsIgnoreCase(
	            		node.getVersionID())
	            		&&node.getHierarchyId() == pcats[i].getPopularHierarchy() )
	            {
	            	for (int j = 0; j < pcats[i].size(); j++)
                    {
	                    if (pcats[i].getCategoryId(j) == node.getCategoryId())
	                    {
	                    	node.setCanPopularSearch(true);
	                    	break popularSearch;
	                    }
                    }
	            }
            }
		}
		
		if(node.hasChildren())
		{
			for(Enumeration children = node.children(); children.hasMoreElements();)
			{
				CachedCategory child = (CachedCategory)children.nextElement();
				
				if (node.isCanPopularSearch())
				{
					child.setCanPopularSearch(true);
				}
				generateCategoryPath(child);
			}
		}
			
	}

	/**impl of interface **/
	public Vector getAllCategories(long hierarchyID, String versionID)
	{
		// Each call returns a new vector, so callers may change it without altering the tree,
		// though the nodes inside are the cached ones.
		CategoryTreeName name = new CategoryTreeName(hierarchyID,versionID);
		CategoryTree tree = (CategoryTree)indexCategoryTreesMap.get(name);
		if(null == tree)
		{
			return new Vector();
		}
		
		return new Vector(tree.getAllCategories());
	}
	
	public Vector getRootCategories(long hierarchyID, String versionID)
	{
		CategoryTreeName name = new CategoryTreeName(hierarchyID,versionID);
		CategoryTree tree = (CategoryTree)indexCategoryTreesMap.get(name);
		if(null == tree)
		{
			return new Vector();
		}
		
		return new Vector(tree.getRootCategories());
	}
	
	/**
	 * Looks within one tree, so the returned node carries hierarchy, version and tree links,
	 * unlike the overload below.
	 */
	public CachedCategory getCategoryByID(long hierarchyID, String versionID, long categoryID)
	{
		CategoryTreeName name = new CategoryTreeName(hierarchyID,versionID);
		CategoryTree ct = (CategoryTree)indexCategoryTreesMap.get(name);
		if(null == ct)
		{
			return null;
		}
		
		return ct.getCategoryByID(categoryID);
	}

	/**
	 * Reads the flat index, whose records have no parent, no children and no search key.
	 */
	public CachedCategory getCategoryByID(long categoryID)
	{
		return (CachedCategory)indexCategoryMap.get(new Long(categoryID));
	}
	
	/**
	 * Takes a connection from the named pool, timing the wait, and turns a null result into an
	 * SQLException so callers handle one failure type.
	 */
	protected Connection getConnection() throws SQLException
	{
		try{
			Connection conn = null;
			Timer timer = new Timer();
			conn = DbUtil.getConnectionFromPool("teleatlas");		
			timer.display(2,"conn to teleatlas");
	
	
			if (conn == null)
			{
				throw new SQLException("Could not get connection");
			}
			
			return conn;
		}catch(SQLException e)
		{
			throw e;
		}
	}

	public boolean isPLRelation(long parentID, long leafID)
	{
		// Always false; no relation is checked.
		return false; //do nothing
	}
}
